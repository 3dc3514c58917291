/*
 * Keeps one caller-supplied start instant under the instance lock and subtracts it from later
 * instants. setStartTime must come before elapsedUntil or elapsedMillisUntil, and reset returns
 * the timer to the unstarted state.
 */
package com.amazon.avod.qos.internal;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Measures the time from a start time to later points in time, all given by the caller.
 */
public class DurationTimer {
    /**
     * Null means unstarted. Every method reads or writes it under the same lock.
     */
    @Nullable
    private TimeSpan mStartTime = null;

    public synchronized void setStartTime(@Nonnull final TimeSpan startTime) {
        // Calling again without reset simply moves the start.
        mStartTime = Preconditions.checkNotNull(startTime, "startTime");
    }

    public synchronized boolean isStarted() {
        return mStartTime != null;
    }

    /**
     * Stops the timer; {@link #isStarted()} is false until the next start.
     */
    public synchronized void reset() {
        mStartTime = null;
    }

    /**
     * @return the time from the start time to the given time
     * @throws IllegalStateException when the timer was not started
     */
    @Nonnull
    public synchronized TimeSpan elapsedUntil(@Nonnull final TimeSpan time) {
        Preconditions.checkNotNull(time, "time");
        Preconditions.checkState(mStartTime != null, "DurationTimer was not started");
        // Argument order matters: the later time comes first, the start second.
        return TimeSpan.difference(time, mStartTime);
    }

    /**
     * @return the time from the start time to the given time, in milliseconds
     * @throws IllegalStateException when the timer was not started
     */
    public synchronized long elapsedMillisUntil(@Nonnull final TimeSpan time) {
        // Re-enters the same lock through elapsedUntil, so it throws the same
        // IllegalStateException when unstarted.
        return elapsedUntil(time).getTotalMilliseconds();
    }
}
