package com.amazon.avod.util;

/**
 * A mechanism for determining backoff times.
 */
public interface BackoffPolicy {
    /**
     * Blocks the thread for a period determined by this backoff strategy.
     *
     * @throws InterruptedException
     *            If the thread is interrupted while sleeping
     */
    void backoff() throws InterruptedException;

    /**
     * Calculates the next backoff time and updates backoff state, but does not block the thread.
     *
     * @return The backoff time in milliseconds
     */
    long nextBackoffMillis();

    /**
     * Reset the backoff strategy state.
     */
    void reset();
}
