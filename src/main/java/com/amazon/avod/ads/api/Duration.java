package com.amazon.avod.ads.api;

import com.amazon.avod.ads.parser.vast.VastTimeSpan;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Representation of duration data within objects.
 */
public class Duration {

    /**
     * The total number of milliseconds.
     */
    private final long mMilliseconds;

    /**
     * Constructor for a new Duration object.
     *
     * @param vastTimeSpan the vast time span object.
     */
    public Duration(final VastTimeSpan vastTimeSpan) {
        mMilliseconds = Preconditions.checkNotNull(vastTimeSpan).getTotalMilliseconds();
    }

    /**
     * Constructor for a new Duration object.
     *
     * @param milliseconds The number of milliseconds.
     */
    public Duration(final long milliseconds) {
        mMilliseconds = milliseconds;
    }

    /**
     * Gets the total number of seconds.
     *
     * @return The total number of seconds.
     */
    public long getTotalSeconds() {
        // Truncates rather than rounds: 1999 ms gives 1 second.
        return TimeUnit.MILLISECONDS.toSeconds(mMilliseconds);
    }

    /**
     * Gets the total number of milliseconds.
     *
     * @return The total number of milliseconds.
     */
    public long getTotalMilliseconds() {
        return mMilliseconds;
    }

    /**
     * Returns the hh:mm:ss.mmm-formatted duration. The format is as follows:
     * 1. Two-digit hours.
     * 2. Two-digit minutes.
     * 3. Two-digit seconds.
     * 4. Three-digit milliseconds.
     *
     * @return the hh:mm:ss.mmm-formatted duration.
     */
    public String toBeaconString() {
        // Example: 3723004 ms formats as "01:02:03.004". Hours are not wrapped, so 100 hours or
        // more prints more than two hour digits. Locale.US keeps ASCII digits whatever the default
        // locale is.
        return String.format(
                Locale.US,
                "%02d:%02d:%02d.%03d",
                TimeUnit.MILLISECONDS.toHours(mMilliseconds),
                TimeUnit.MILLISECONDS.toMinutes(mMilliseconds) % 60L,
                TimeUnit.MILLISECONDS.toSeconds(mMilliseconds) % 60L,
                (mMilliseconds % 1000L));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object obj) {
        // Equality rests on the millisecond count alone, and the exact class check means a
        // subclass instance never equals a plain Duration.
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        }

        final Duration other = (Duration) obj;
        return mMilliseconds == other.mMilliseconds;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal durations always hash alike.
        return Objects.hashCode(mMilliseconds);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return toBeaconString();
    }

}
