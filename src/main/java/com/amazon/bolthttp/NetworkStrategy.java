package com.amazon.bolthttp;

import com.amazon.bolthttp.policy.BackoffPolicy;
import com.amazon.bolthttp.policy.NetworkContext;
import com.amazon.bolthttp.policy.RetryPolicy;
import com.amazon.bolthttp.policy.TimeoutPolicy;
import com.amazon.bolthttp.policy.impl.ConstantBackoffPolicy;
import com.amazon.bolthttp.policy.impl.Retryability;
import com.amazon.bolthttp.policy.impl.SimpleRetryPolicy;
import com.amazon.bolthttp.policy.impl.SimpleTimeoutPolicy;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Describe the behavior or strategy that the Request should take into account around
 * the network layer such as retry networking-specific conditions or processing.
 * @see RequestStrategy for execution retries outside of networking conditions
 */
public final class NetworkStrategy {

    /**
     * The default retry policy (used by NetworkStrategy.Builder if not overridden)
     */
    public static final RetryPolicy<? super NetworkContext> DEFAULT_RETRY = new SimpleRetryPolicy(Retryability.SAFE_RETRYABLE_NETWORK_EXCEPTIONS);

    /**
     * The default backoff policy (used by NetworkStrategy.Builder if not overridden)
     */
    public static final BackoffPolicy<? super NetworkContext> DEFAULT_BACKOFF = new ConstantBackoffPolicy();

    /**
     * The default timeout policy (used by NetworkStrategy.Builder if not overridden)
     */
    public static final TimeoutPolicy<? super NetworkContext> DEFAULT_TIMEOUT = new SimpleTimeoutPolicy();

    private final RetryPolicy<? super NetworkContext> mRetryPolicy;
    private final BackoffPolicy<? super NetworkContext> mBackoffPolicy;
    private final TimeoutPolicy<? super NetworkContext> mTimeoutPolicy;

    /**
     * Construct NetworkStrategy from a builder
     * @param builder builder containing configuration
     */
    private NetworkStrategy(final Builder builder) {
        // Fields are copied, so later setter calls on the same builder do not change a strategy
        // already built. One builder can produce several strategies.
        mRetryPolicy = builder.mRetryPolicy;
        mBackoffPolicy = builder.mBackoffPolicy;
        mTimeoutPolicy = builder.mTimeoutPolicy;
    }

    /**
     * Return the configured retry policy.  Will be DEFAULT_RETRY if none was set explicitly.
     * @return configured retry policy, never null
     */
    @Nonnull
    public RetryPolicy<? super NetworkContext> getRetryPolicy() {
        return mRetryPolicy;
    }

    /**
     * Return the configured backoff policy.  Will be DEFAULT_BACKOFF if none was set explicitly.
     * @return configured backoff policy, never null
     */
    @Nonnull
    public BackoffPolicy<? super NetworkContext> getBackoffPolicy() {
        return mBackoffPolicy;
    }

    /**
     * Return the configured timeout policy.  Will be DEFAULT_TIMEOUT if none was set explicitly.
     * @return configured timeout policy, never null
     */
    @Nonnull
    public TimeoutPolicy<? super NetworkContext> getTimeoutPolicy() {
        return mTimeoutPolicy;
    }

    /**
     * Create a new network strategy builder
     * @return builder for a network strategy with the default policies set
     */
    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Create a new network strategy builder with the same settings as the provided strategy
     * @param strategy another strategy to copy settings from
     * @return builder for a network strategy whose initial settings mirror the provided strategy
     */
    @Nonnull
    public static Builder builder(@Nonnull final NetworkStrategy strategy) {
        // Use this to change one policy of an existing strategy while keeping the others.
        return new Builder(strategy);
    }

    public static class Builder {

        private RetryPolicy<? super NetworkContext> mRetryPolicy;
        private BackoffPolicy<? super NetworkContext> mBackoffPolicy;
        private TimeoutPolicy<? super NetworkContext> mTimeoutPolicy;

        /**
         * Create a new builder with the default policies set
         */
        private Builder() {
            // Every strategy built without overrides shares these same static default instances.
            mRetryPolicy = DEFAULT_RETRY;
            mBackoffPolicy = DEFAULT_BACKOFF;
            mTimeoutPolicy = DEFAULT_TIMEOUT;
        }

        /**
         * Create a new builder with the same policies set as the provided network strategy
         * @param strategy another strategy to copy policies from
         */
        private Builder(@Nonnull final NetworkStrategy strategy) {
            // Copies the policy references, not the policies, so the new strategy and the source
            // share policy instances until a setter replaces one.
            mRetryPolicy = strategy.mRetryPolicy;
            mBackoffPolicy = strategy.mBackoffPolicy;
            mTimeoutPolicy = strategy.mTimeoutPolicy;
        }

        /**
         * Set the policy that will determine whether Bolt should retry a network request given
         * a particular failure.
         * @param retryPolicy policy
         * @return this builder
         */
        public Builder setRetryPolicy(@Nonnull final RetryPolicy<? super NetworkContext> retryPolicy) {
            // Null is rejected here with a NullPointerException, so build() never needs to
            // validate.
            mRetryPolicy = Preconditions.checkNotNull(retryPolicy, "retryPolicy");
            return this;
        }

        /**
         * Set the policy that will determine how long Bolt should wait after a failure before retrying
         * a network request.
         * @param backoffPolicy policy
         * @return this builder
         */
        public Builder setBackoffPolicy(@Nonnull final BackoffPolicy<? super NetworkContext> backoffPolicy) {
            mBackoffPolicy = Preconditions.checkNotNull(backoffPolicy, "backoffPolicy");
            return this;
        }

        /**
         * Set the policy that will determine a timeout length for a network request.
         * @param timeoutPolicy policy
         * @return this builder
         */
        public Builder setTimeoutPolicy(@Nonnull final TimeoutPolicy<? super NetworkContext> timeoutPolicy) {
            mTimeoutPolicy = Preconditions.checkNotNull(timeoutPolicy, "timeoutPolicy");
            return this;
        }

        /**
         * Create the network strategy instance given the policies configured in this builder
         * @return a network strategy
         */
        @Nonnull
        public NetworkStrategy build() {
            // Never fails, since every field already holds a non-null policy.
            return new NetworkStrategy(this);
        }
    }
}
