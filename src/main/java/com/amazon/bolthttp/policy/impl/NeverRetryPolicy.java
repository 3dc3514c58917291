package com.amazon.bolthttp.policy.impl;

import com.amazon.bolthttp.policy.AttemptContext;
import com.amazon.bolthttp.policy.RetryPolicy;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A retry policy that never retries a given request.
 */
public class NeverRetryPolicy implements RetryPolicy<AttemptContext> {

    @Override
    public void before(@Nonnull final AttemptContext context) {
        //no-op
    }

    /**
     * Allows only the first attempt.
     * @param context {@inheritDoc} Not thread-safe
     * @return {@code true} only if no attempt has been made yet
     */
    @Override
    public boolean shouldRetry(@Nonnull final AttemptContext context) {
        Preconditions.checkNotNull(context, "context");
        // This is also asked before any attempt has run. Returning true only at count 0 lets
        // exactly one attempt through, and refuses every retry after it.
        return context.getAttemptCount() == 0;
    }

    /**
     * Based on the context provided, returns the specified exceptions throw by the last request.
     *
     * @param context {@inheritDoc} Not thread-safe
     * @return Null if success, or the last exception provided by the context object.
     */
    @Nullable
    @Override
    public Exception getReturnedException(@Nonnull final AttemptContext context) {
        Preconditions.checkNotNull(context, "context");
        // The last exception is passed back as it is, without wrapping. Unlike SimpleRetryPolicy,
        // there is no limit exception to report.
        return context.getLastException();
    }
}
