package com.amazon.bolthttp.policy;

import javax.annotation.Nonnull;

/**
 * Interface for policies that control retries of failed requests.
 * <p>
 * A policy may use the provided AttemptContext to communicate between
 * retries.
 * <p>
 * To implement a policy type already covered by BoltHttp's provided policies,
 * it is strongly recommended to use a provided implementation.
 * <p>
 * @see com.amazon.bolthttp.policy.NetworkContext
 * @see com.amazon.bolthttp.policy.RequestContext
 */
public interface RetryPolicy<T extends AttemptContext> {

    /**
     * Called before a new request / access occurs.
     * <p>
     * If a policy needs an initial value, use session variables instead.
     * @see AttemptContext#setPolicyState
     */
    public void before(@Nonnull T attemptContext);

    /**
     * Determine if a request or access should be retried or not.
     * <p>
     * @param requestContext the AttemptContext for the current request.
     * @return true if the request should be retried, false otherwise.
     */
    public boolean shouldRetry(@Nonnull T requestContext);

    /**
     * Provides the exception to be thrown when the number of attempts have
     * been exhausted.
     * <p>
     * Policies can cause the request to fail altogether if they are unwilling
     * to consider a request to be worth retrying. In such cases, this function should return
     * the most appropriate exception for developers to treat as a failure.
     * <p>
     * This function may use AttemptContext state if needed to determine the most
     * appropriate exception.
     */
    public Exception getReturnedException(@Nonnull T attemptContext);
}
