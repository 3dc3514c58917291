/*
 * Hands out growing delays from one mutable next value. nextBackoffMillis returns that value and
 * advances it, backoff sleeps for it, and reset returns it to the minimum. The two methods that
 * change it are synchronized, so threads sharing one instance each take a distinct step of the
 * sequence.
 */
package com.amazon.avod.util;

import com.google.common.base.Preconditions;

/**
 * Delays that grow by a factor after each use: the first delay is the minimum, each following one
 * is the previous one times the growth factor, never more than the maximum.
 */
public class ExponentialBackoff implements BackoffPolicy {
    private final long mMinBackoffMillis;
    private final long mMaxBackoffMillis;
    private final double mGrowthFactor;
    private long mNextBackoffMillis;

    /**
     * @param minBackoffMillis the first delay
     * @param maxBackoffMillis the longest delay
     * @param growthFactor how much each delay grows, at least 1
     */
    public ExponentialBackoff(final long minBackoffMillis, final long maxBackoffMillis, final double growthFactor) {
        Preconditions.checkArgument(minBackoffMillis >= 0, "minBackoffMillis must not be negative");
        Preconditions.checkArgument(maxBackoffMillis >= minBackoffMillis, "maxBackoffMillis must not be below minBackoffMillis");
        Preconditions.checkArgument(growthFactor >= 1.0, "growthFactor must be at least 1");
        mMinBackoffMillis = minBackoffMillis;
        mMaxBackoffMillis = maxBackoffMillis;
        mGrowthFactor = growthFactor;
        mNextBackoffMillis = minBackoffMillis;
    }

    /**
     * @return the next delay in milliseconds; the one after it grows by the growth factor
     */
    public synchronized long nextBackoffMillis() {
        final long backoffMillis = mNextBackoffMillis;
        // E.g. min 100, max 1000 and factor 2 give 100, 200, 400, 800, 1000, 1000. The ceiling and
        // the floor of 1 keep small values growing: a minimum of 0 goes 0, 1, 2 with factor 2, and
        // 1 with factor 1.5 becomes 2. The cap still wins, so a max of 0 stays 0.
        mNextBackoffMillis = Math.min(mMaxBackoffMillis, Math.max(1L, (long) Math.ceil(mNextBackoffMillis * mGrowthFactor)));
        return backoffMillis;
    }

    /**
     * Sleeps for the next delay.
     *
     * @throws InterruptedException when the thread is interrupted while sleeping
     */
    public void backoff() throws InterruptedException {
        // Not synchronized: the lock is held only while the delay is taken, so other threads are
        // not blocked while this one sleeps.
        Thread.sleep(nextBackoffMillis());
    }

    /**
     * Starts over at the minimum delay.
     */
    public synchronized void reset() {
        mNextBackoffMillis = mMinBackoffMillis;
    }
}
