package com.amazon.bolthttp.policy.impl;

import com.amazon.bolthttp.policy.AttemptContext;
import com.amazon.bolthttp.policy.BackoffPolicy;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A simple BackoffPolicy that provides an exponential backoff between retry attempts.
 *
 * The algorithm used is:
 *
 * backoff = (mBaseRetry * mGrowthFactor^(attemptCount-1)) + (random * mJitterMillis * attemptCount)
 *
 * The above algorithm assumes that attemptCount starts at 1 instead of the internal 0-indexed attemptCount.
 *
 */
public class ExponentialBackoffPolicy implements BackoffPolicy<AttemptContext> {

    /**
     * The base retry time.
     */
    public static final long DEFAULT_BASE_RETRY_MILLIS = 500;

    /**
     * The default growth factor.
     */
    public static final double DEFAULT_GROWTH_FACTOR = 2.0;

    /**
     * The default jitter time in milliseconds.
     */
    public static final long DEFAULT_JITTER_MILLIS = 200;

    /**
     * The base backoff time before the exponential factor is applied, in milliseconds.
     */
    private final long mBaseRetryMillis;

    /**
     * The growth factor of the exponential backoff policy
     */
    private final double mGrowthFactor;

    /**
     * The amount of random jitter added to the main exponential backoff.
     */
    private final float mJitterMillis;

    /**
     * Sets the backoff policy arguments to their defaults.
     */
    public ExponentialBackoffPolicy() {
        this(DEFAULT_BASE_RETRY_MILLIS, DEFAULT_GROWTH_FACTOR, DEFAULT_JITTER_MILLIS);
    }

    /**
     * Sets the backoff time policy arguments.
     * @param baseRetryMillis The base backoff time
     * @param growthFactor The growth factor. Higher values will yield higher backoff times.
     * @param jitterMillis The amount of random jitter applied to the backoff time.
     * @exception IllegalArgumentException If baseRetryMillis < 0, growthFactor < 0 or jitterMillis < 0
     */
    public ExponentialBackoffPolicy(
            final long baseRetryMillis,
            final double growthFactor,
            final long jitterMillis) {
        if (baseRetryMillis < 0) throw new IllegalArgumentException("baseRetryMillis < 0");
        // A factor of 1 keeps the base constant, and one between 0 and 1 makes it shrink. A factor
        // of 0 gives the base only on attempt count 1 and 0 after that.
        if (growthFactor < 0) throw new IllegalArgumentException("growthFactor < 0");
        if (jitterMillis < 0) throw new IllegalArgumentException("jitterMillis < 0");
        mBaseRetryMillis = baseRetryMillis;
        mGrowthFactor = growthFactor;
        mJitterMillis = jitterMillis;
    }

    @Override
    public void before(final AttemptContext context) {
        // no-op
    }

    @Override
    public long getBackoffMillis(@Nonnull final AttemptContext context) {
        Preconditions.checkNotNull(context, "context");
        // The first attempt starts at once. This also keeps the exponent below from ever being -1.
        if (context.getAttemptCount() == 0) {
            return 0;
        }
        final int attemptCount = context.getAttemptCount();
        // Each term is truncated to long on its own, and Math.random() is in [0, 1). With the
        // defaults, attempt count 3 gives 500 * 2^2 = 2000 plus jitter in [0, 200 * 3) = [0, 600),
        // so 2000 to 2599 ms. Jitter grows linearly with the attempt count, while the base grows
        // by the growth factor.
        return (long) (mBaseRetryMillis * Math.pow(mGrowthFactor, attemptCount - 1))
                + (long) (Math.random() * mJitterMillis * attemptCount);
    }
}
