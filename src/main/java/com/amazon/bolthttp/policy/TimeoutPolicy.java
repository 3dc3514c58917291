package com.amazon.bolthttp.policy;

import javax.annotation.Nonnull;

/**
 * Interface for policies that configure timeouts of an HTTP/HTTPS connection.
 * <p>
 * A policy may use the provided AttemptContext to communicate between
 * retries.
 * <p>
 * To implement a policy type already covered by BoltHttp's provided policies,
 * it is strongly recommended to use a provided implementation.
 * <p>
 *
 * @see com.amazon.bolthttp.policy.NetworkContext
 * @see com.amazon.bolthttp.policy.RequestContext
 */
public interface TimeoutPolicy<T extends AttemptContext> {

    /**
     * Called before a new request / access occurs.
     * <p>
     * If a policy needs an initial value, use session variables instead.
     *
     * @see AttemptContext#setPolicyState
     */
    public void before(@Nonnull T attemptContext);

    /**
     * @return the timeout for connecting to a URL, in milliseconds.
     */
    public long getConnectTimeoutMillis(@Nonnull T attemptContext);

    /**
     * @return the timeout for reading data from an active connection, in milliseconds.
     */
    public long getReadTimeoutMillis(@Nonnull T attemptContext);

    /**
     * @return the total timeout for establishing connectivity on the active network,
     *     in milliseconds.
     */
    public long getConnectivityTimeoutMillis(@Nonnull T attemptContext);
}
