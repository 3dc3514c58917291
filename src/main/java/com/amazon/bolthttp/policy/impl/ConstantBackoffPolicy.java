package com.amazon.bolthttp.policy.impl;

import com.amazon.bolthttp.policy.AttemptContext;
import com.amazon.bolthttp.policy.BackoffPolicy;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A simple BackoffPolicy that provides a constant backoff between retry attempts.
 * The first attempt (attempt count 0) gets no backoff.
 */
public class ConstantBackoffPolicy implements BackoffPolicy<AttemptContext> {

    /**
     * The default retry time.
     */
    public static final long DEFAULT_RETRY_MILLIS = 200;

    /**
     * The amount of milliseconds to return for retry backoffs.
     */
    private final long mRetryMillis;

    /**
     * Sets the backoff time to the default of DEFAULT_RETRY_MILLIS.
     */
    public ConstantBackoffPolicy() {
        // Uses the 200 ms default, so every attempt after the first waits 200 ms.
        this(DEFAULT_RETRY_MILLIS);
    }

    /**
     * Sets the backoff time to a given non-negative value.
     * @param retryMillis the amount of milliseconds to wait before retrying
     * @exception IllegalArgumentException retryMillis < 0
     */
    public ConstantBackoffPolicy(final long retryMillis) {
        // Zero is allowed and means retries start with no wait at all.
        if (retryMillis < 0) throw new IllegalArgumentException("retryMillis < 0");
        mRetryMillis = retryMillis;
    }

    @Override
    public void before(final AttemptContext context) {
        // no-op
    }

    @Override
    public long getBackoffMillis(@Nonnull final AttemptContext context) {
        Preconditions.checkNotNull(context, "context");
        // The first attempt never waits, whatever mRetryMillis is. Every later attempt waits the
        // same fixed amount.
        if (context.getAttemptCount() == 0) return 0;
        return mRetryMillis;
    }
}
