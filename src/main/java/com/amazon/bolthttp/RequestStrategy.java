package com.amazon.bolthttp;

import com.amazon.bolthttp.policy.BackoffPolicy;
import com.amazon.bolthttp.policy.RequestContext;
import com.amazon.bolthttp.policy.RetryPolicy;
import com.amazon.bolthttp.policy.impl.ExponentialBackoffPolicy;
import com.amazon.bolthttp.policy.impl.NeverRetryPolicy;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Describe the behavior or strategy that the Request should take into account around
 * high-level retry policies
 * @see NetworkStrategy for execution retries on network-specific exceptions
 */
public final class RequestStrategy {

    /**
     * The default retry policy (used by RequestStrategy.Builder if not overridden)
     */
    public static final RetryPolicy<? super RequestContext> DEFAULT_RETRY = new NeverRetryPolicy();

    /**
     * The default backoff policy (used by RequestStrategy.Builder if not overridden)
     */
    public static final BackoffPolicy<? super RequestContext> DEFAULT_BACKOFF = new ExponentialBackoffPolicy();

    /**
     * Both fields are never null, because the builder starts from DEFAULT_RETRY and
     * DEFAULT_BACKOFF and its setters reject null.
     */
    private final RetryPolicy<? super RequestContext> mRetryPolicy;
    private final BackoffPolicy<? super RequestContext> mBackoffPolicy;

    /**
     * Construct RequestStrategy from a builder
     * @param builder builder containing configuration
     */
    private RequestStrategy(final Builder builder) {
        // Copied at build time, so a builder can be changed and built again without affecting
        // strategies already made.
        mRetryPolicy = builder.mRetryPolicy;
        mBackoffPolicy = builder.mBackoffPolicy;
    }

    /**
     * Return the configured retry policy.  Will be DEFAULT_RETRY if none was set explicitly.
     * @return configured retry policy, never null
     */
    @Nonnull
    public RetryPolicy<? super RequestContext> getRetryPolicy() {
        return mRetryPolicy;
    }

    /**
     * Return the configured backoff policy.  Will be DEFAULT_BACKOFF if none was set explicitly.
     * @return configured backoff policy, never null
     */
    @Nonnull
    public BackoffPolicy<? super RequestContext> getBackoffPolicy() {
        return mBackoffPolicy;
    }

    /**
     * Create a new request strategy builder
     * @return builder for a request strategy with the default policies set
     */
    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Create a new request strategy builder with the same settings as the provided strategy
     * @param strategy another strategy to copy settings from
     * @return builder for a request strategy whose initial settings mirror the provided strategy
     */
    @Nonnull
    public static Builder builder(@Nonnull final RequestStrategy strategy) {
        return new Builder(strategy);
    }

    public static class Builder {

        private RetryPolicy<? super RequestContext> mRetryPolicy;
        private BackoffPolicy<? super RequestContext> mBackoffPolicy;

        /**
         * Create a new builder with the default policies set
         */
        private Builder() {
            // These static defaults are shared by every strategy that does not override them.
            mRetryPolicy = DEFAULT_RETRY;
            mBackoffPolicy = DEFAULT_BACKOFF;
        }

        /**
         * Create a new builder with the same policies set as the provided request strategy
         * @param strategy another strategy to copy policies from
         */
        private Builder(@Nonnull final RequestStrategy strategy) {
            // Policy references are copied, not the policies, so the copy shares instances with
            // the source until a setter replaces them.
            mRetryPolicy = strategy.mRetryPolicy;
            mBackoffPolicy = strategy.mBackoffPolicy;
        }

        /**
         * Set the policy that will determine whether Bolt should retry a request given
         * a particular failure.
         * @param retryPolicy policy
         * @return this builder
         */
        public Builder setRetryPolicy(@Nonnull final RetryPolicy<? super RequestContext> retryPolicy) {
            // Rejecting null here keeps the getters' @Nonnull true without a check in build().
            mRetryPolicy = Preconditions.checkNotNull(retryPolicy, "retryPolicy");
            return this;
        }

        /**
         * Set the policy that will determine how long Bolt should wait after a failure before retrying
         * a request.
         * @param backoffPolicy policy
         * @return this builder
         */
        public Builder setBackoffPolicy(@Nonnull final BackoffPolicy<? super RequestContext> backoffPolicy) {
            mBackoffPolicy = Preconditions.checkNotNull(backoffPolicy, "backoffPolicy");
            return this;
        }

        /**
         * Create the request strategy instance given the policies configured in this builder
         * @return a request strategy
         */
        @Nonnull
        public RequestStrategy build() {
            return new RequestStrategy(this);
        }
    }
}
