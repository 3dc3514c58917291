/*
 * Base of all diagnostic points: it holds a required time stamp and orders, compares and hashes
 * points by that time stamp in nanoseconds.
 */
package com.amazon.avod.playback.smoothstream.diagnostics;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A diagnostic data point positioned in time. Data points are kept in sorted sets, ordered by their time stamps.
 */
public abstract class DataPoint implements Comparable<DataPoint> {

    private final TimeSpan mTimeStamp;

    /**
     * @param timeStamp The time at which this data point is positioned in the graph.
     */
    protected DataPoint(@Nonnull final TimeSpan timeStamp) {
        mTimeStamp = Preconditions.checkNotNull(timeStamp, "timeStamp");
    }

    @Nonnull
    public TimeSpan getTimeStamp() {
        return mTimeStamp;
    }

    @Override
    public int compareTo(@Nonnull final DataPoint other) {
        // Only the nanosecond time stamp is compared, so in a TreeSet two points at the same
        // instant, even of different subclasses, count as one and the later add is dropped.
        return Long.compare(mTimeStamp.getTotalNanoSeconds(), other.mTimeStamp.getTotalNanoSeconds());
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        // Unlike compareTo, equals also needs the same concrete class, so a buffering point and an
        // error point at one instant are not equal.
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        return mTimeStamp.getTotalNanoSeconds() == ((DataPoint) other).mTimeStamp.getTotalNanoSeconds();
    }

    @Override
    public int hashCode() {
        // Hashes the same long that equals compares, which keeps hashing consistent with equality.
        return Long.valueOf(mTimeStamp.getTotalNanoSeconds()).hashCode();
    }
}
