/*
 * Lets the pause between retries come from a supplied backoff policy instead of the base class's
 * linear delay. The base call() loop invokes delayForTry after each failed try that the retry
 * policy and listener allow to continue, and this override chooses where the wait comes from.
 */
package com.amazon.avod.media.framework.retry;

import com.amazon.avod.util.BackoffPolicy;

import java.util.concurrent.Callable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Retriable call variant that supports BackoffPolicy for adjusting retry delay. When no backoff policy provided default delay factor policy is used.
 */
public class BackoffPolicySupportedRetriableCall<T> extends RetriableCall<T> {

    @Nullable
    private final BackoffPolicy mBackoffPolicy;

    public BackoffPolicySupportedRetriableCall(@Nonnull final Callable<T> callable,
                                               @Nonnull final RetryPolicy<T> retryPolicy,
                                               final int tryCount,
                                               @Nullable final RetryListener<T> retryListener,
                                               final int retryDelayBackoffMilliseconds,
                                               @Nullable final BackoffPolicy backoffPolicy) {
        super(callable, retryPolicy, tryCount, retryListener, retryDelayBackoffMilliseconds);
        mBackoffPolicy = backoffPolicy;
    }

    @Override
    protected void delayForTry(final int tryCount) throws InterruptedException {
        // Each retry asks the policy for its next value, so the policy's own state sets how the
        // waits grow, not the try count.
        if (mBackoffPolicy != null) {
            super.delayForTry(mBackoffPolicy.nextBackoffMillis());
        } else {
            // Without a policy the base delay is linear, so a 500 ms backoff after try 2 waits
            // 1000 ms.
            super.delayForTry(tryCount);
        }
    }
}
