package com.amazon.bolthttp.policy;

import javax.annotation.Nonnull;

/**
 * Interface for backoff policies.
 * <p>
 * A policy may use the provided AttemptContext to communicate between
 * retries.
 * <p>
 * To implement a policy type already covered by BoltHttp's provided policies,
 * it is strongly recommended to use a provided implementation.
 * @see com.amazon.bolthttp.policy.NetworkContext
 * @see com.amazon.bolthttp.policy.RequestContext
 */
public interface BackoffPolicy<T extends AttemptContext> {

    /**
     * Called before the *first* attempt of each new request / access occurs.
     * <p>
     * If a policy needs an initial value or perform other one-time setup,
     * use the provided AttemptContext (via setPolicyState) to store
     * initial values or other persistent state.
     */
    public void before(T attemptContext);

    /**
     * Calculates the amount of time to wait (in ms) before the next attempt may occur.
     * <p>
     * An unlimited policy can be built by having this always return 0.
     *
     * @param attemptContext the AttemptContext for the current request.
     * @return the amount of time to sleep (in ms), as a *non-negative value*.
     */
    public long getBackoffMillis(
            @Nonnull T attemptContext);
}
