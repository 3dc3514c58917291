/*
 * An immutable duration or position held in nanoseconds, with factories from many units and
 * getters back to them. Tick and time-scale values are converted without multiplying the full tick
 * count by a billion. Comparison, equality and hashing all use the nanosecond count, and
 * arithmetic is plain long math that returns new instances.
 */
package com.amazon.avod.media;

import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;

import java.io.Serializable;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * An immutable span of time (a duration, or a position measured from an origin), held in
 * nanoseconds. All arithmetic returns a new instance.
 */
public final class TimeSpan implements Comparable<TimeSpan>, Serializable {
    private static final long serialVersionUID = 1L;

    public static final TimeSpan ZERO = new TimeSpan(0);
    /**
     * Long.MAX_VALUE nanoseconds is roughly 292 years.
     */
    public static final TimeSpan MAX_VALUE = new TimeSpan(Long.MAX_VALUE);

    private final long mNanoseconds;

    /**
     * @param nanoseconds the span in nanoseconds
     */
    public TimeSpan(final long nanoseconds) {
        mNanoseconds = nanoseconds;
    }

    /**
     * @param ticks span expressed in units of 1/timeScale seconds
     * @param timeScale number of ticks per second
     */
    public TimeSpan(final long ticks, final long timeScale) {
        this(nanosecondsFromTimeScale(ticks, timeScale));
    }

    /**
     * The time elapsed on the given stopwatch.
     */
    public TimeSpan(@Nonnull final Stopwatch stopwatch) {
        this(Preconditions.checkNotNull(stopwatch, "stopwatch").elapsed(TimeUnit.NANOSECONDS));
    }

    public TimeSpan(@Nonnull final TimeSpan other) {
        this(Preconditions.checkNotNull(other, "other").mNanoseconds);
    }

    /**
     * Converts a value in units of 1/timeScale seconds to nanoseconds without overflowing for
     * the common case of large tick values.
     */
    public static long nanosecondsFromTimeScale(final long ticks, final long timeScale) {
        // Zero or a negative time scale throws IllegalArgumentException.
        Preconditions.checkArgument(timeScale > 0, "timeScale must be positive: %s", timeScale);
        // A time scale of one billion already counts nanoseconds, so the ticks are returned
        // unchanged.
        if (timeScale == TimeUnit.SECONDS.toNanos(1)) {
            return ticks;
        }
        // Splitting into whole seconds and a remainder keeps the product small: ticks 135,000 at
        // scale 90,000 gives 1 s plus 45,000 ticks, which is 500,000,000 ns, so 1,500,000,000 ns
        // in total.
        final long seconds = ticks / timeScale;
        final long remainder = ticks % timeScale;
        // The remainder is smaller than the time scale, so remainder times one billion stays
        // within a long; negative ticks keep their sign because Java division truncates toward
        // zero.
        return TimeUnit.SECONDS.toNanos(seconds) + (remainder * TimeUnit.SECONDS.toNanos(1)) / timeScale;
    }

    /**
     * The current wall clock time as a span since the epoch (millisecond precision).
     */
    @Nonnull
    public static TimeSpan now() {
        // Built from wall-clock milliseconds since the Unix epoch, so the value can jump if the
        // clock is changed.
        return fromMilliseconds(System.currentTimeMillis());
    }

    @Nonnull
    public static TimeSpan fromNanoseconds(final long nanoseconds) {
        return new TimeSpan(nanoseconds);
    }

    @Nonnull
    public static TimeSpan fromMicroseconds(final long microseconds) {
        return new TimeSpan(TimeUnit.MICROSECONDS.toNanos(microseconds));
    }

    @Nonnull
    public static TimeSpan fromMilliseconds(final long milliseconds) {
        return new TimeSpan(TimeUnit.MILLISECONDS.toNanos(milliseconds));
    }

    @Nonnull
    public static TimeSpan fromSeconds(final long seconds) {
        // Goes through a double, so seconds values beyond what a double holds exactly lose
        // precision.
        return fromSeconds((double) seconds);
    }

    @Nonnull
    public static TimeSpan fromSeconds(final double seconds) {
        // Rounds to the nearest nanosecond, so 0.4 ns becomes ZERO.
        return new TimeSpan(Math.round(seconds * TimeUnit.SECONDS.toNanos(1)));
    }

    @Nonnull
    public static TimeSpan fromMinutes(final long minutes) {
        return fromMinutes((double) minutes);
    }

    @Nonnull
    public static TimeSpan fromMinutes(final double minutes) {
        return new TimeSpan(Math.round(minutes * TimeUnit.MINUTES.toNanos(1)));
    }

    @Nonnull
    public static TimeSpan fromHours(final long hours) {
        return fromHours((double) hours);
    }

    @Nonnull
    public static TimeSpan fromHours(final double hours) {
        return new TimeSpan(Math.round(hours * TimeUnit.HOURS.toNanos(1)));
    }

    /**
     * @return a + b
     */
    @Nonnull
    public static TimeSpan add(@Nonnull final TimeSpan a, @Nonnull final TimeSpan b) {
        // Sums past the long range wrap around, as long addition does.
        return new TimeSpan(a.mNanoseconds + b.mNanoseconds);
    }

    /**
     * @return a - b
     */
    @Nonnull
    public static TimeSpan difference(@Nonnull final TimeSpan a, @Nonnull final TimeSpan b) {
        return new TimeSpan(a.mNanoseconds - b.mNanoseconds);
    }

    @Nonnull
    public static TimeSpan max(@Nonnull final TimeSpan a, @Nonnull final TimeSpan b) {
        // A tie returns a.
        return a.compareTo(b) >= 0 ? a : b;
    }

    @Nonnull
    public static TimeSpan min(@Nonnull final TimeSpan a, @Nonnull final TimeSpan b) {
        // A tie returns a.
        return a.compareTo(b) <= 0 ? a : b;
    }

    public long getTotalNanoSeconds() {
        return mNanoseconds;
    }

    public long getTotalMicroseconds() {
        // Truncates: 1,999 ns gives 1 µs.
        return TimeUnit.NANOSECONDS.toMicros(mNanoseconds);
    }

    public long getTotalMilliseconds() {
        return TimeUnit.NANOSECONDS.toMillis(mNanoseconds);
    }

    public int getTotalSeconds() {
        // toSeconds truncates (1.9 s gives 1) and the result is narrowed to int.
        return (int) TimeUnit.NANOSECONDS.toSeconds(mNanoseconds);
    }

    public int getTotalMinutes() {
        // Truncated to whole minutes, then narrowed to int.
        return (int) TimeUnit.NANOSECONDS.toMinutes(mNanoseconds);
    }

    public long getTotalHours() {
        return TimeUnit.NANOSECONDS.toHours(mNanoseconds);
    }

    /**
     * @return the span in seconds, with the fraction kept
     */
    public double getTotalSecondsAsDouble() {
        // Keeps the fraction: 1,500,000,000 ns gives 1.5.
        return mNanoseconds / (double) TimeUnit.SECONDS.toNanos(1);
    }

    public boolean isZero() {
        return mNanoseconds == 0;
    }

    public boolean greaterThan(@Nonnull final TimeSpan other) {
        return compareTo(other) > 0;
    }

    public boolean greaterThanEquals(@Nonnull final TimeSpan other) {
        return compareTo(other) >= 0;
    }

    public boolean lessThan(@Nonnull final TimeSpan other) {
        return compareTo(other) < 0;
    }

    public boolean lessThanEquals(@Nonnull final TimeSpan other) {
        return compareTo(other) <= 0;
    }

    @Override
    public int compareTo(@Nonnull final TimeSpan other) {
        return Long.compare(mNanoseconds, other.mNanoseconds);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TimeSpan)) {
            return false;
        }
        // Equal exactly when the nanosecond counts are equal, which matches compareTo returning 0.
        return mNanoseconds == ((TimeSpan) o).mNanoseconds;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mNanoseconds);
    }

    /**
     * Seconds with millisecond precision, e.g. "12.345s".
     */
    @Override
    public String toString() {
        // Rounds to three decimals: 12,345,678,901 ns prints as "12.346s".
        return String.format(Locale.US, "%.3fs", getTotalSecondsAsDouble());
    }
}
