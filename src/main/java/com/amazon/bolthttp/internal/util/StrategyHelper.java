/*
 * Picks the request and network strategies for one request, using the config's strategies when the
 * request gives null, and builds the contexts those strategies' policies work on.
 * initializeRequestContextAndPolicies must run before initializeNetworkContextAndPolicies, because
 * each NetworkContext wraps the current mRequestContext. Until that first call, getRequestContext
 * returns null. Each new context is handed to the before hook of every policy in its strategy.
 */
package com.amazon.bolthttp.internal.util;

import com.amazon.bolthttp.BoltConfig;
import com.amazon.bolthttp.NetworkStrategy;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.RequestStrategy;
import com.amazon.bolthttp.policy.NetworkContext;
import com.amazon.bolthttp.policy.RequestContext;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Helper to parse out the request / network strategies and provide access to them,
 * and manages the Request, RequestContext & NetworkContexts.
 */
public final class StrategyHelper<T> {
    private final Request<T> mRequest;

    private final RequestStrategy mRequestStrategy;
    private final NetworkStrategy mNetworkStrategy;

    /**
     * Replaced on each call to initializeRequestContextAndPolicies, and network contexts created
     * afterwards wrap whichever instance is current.
     */
    private RequestContext mRequestContext;

    public StrategyHelper(@Nonnull Request<T> request, @Nonnull BoltConfig config) {
        mRequest = Preconditions.checkNotNull(request, "request");
        Preconditions.checkNotNull(config, "config");
        RequestStrategy requestStrategy = request.getRequestStrategy();
        NetworkStrategy networkStrategy = request.getNetworkStrategy();
        // Accept NULL as a sentinel value to use the default strategy.
        mRequestStrategy =
                requestStrategy != null ? requestStrategy : config.getRequestStrategy();
        mNetworkStrategy =
                networkStrategy != null ? networkStrategy : config.getNetworkStrategy();
    }

    public RequestStrategy getRequestStrategy() {
        return mRequestStrategy;
    }

    public NetworkStrategy getNetworkStrategy() {
        return mNetworkStrategy;
    }

    public void initializeRequestContextAndPolicies() {
        mRequestContext = new RequestContext(mRequest);
        mRequestStrategy.getRetryPolicy().before(mRequestContext);
        mRequestStrategy.getBackoffPolicy().before(mRequestContext);
    }

    public NetworkContext initializeNetworkContextAndPolicies() {
        // A fresh NetworkContext per call restarts the attempt count, last exception and elapsed
        // time for each network attempt, while the wrapped RequestContext carries on.
        NetworkContext networkContext = new NetworkContext(mRequestContext);
        mNetworkStrategy.getRetryPolicy().before(networkContext);
        mNetworkStrategy.getBackoffPolicy().before(networkContext);
        mNetworkStrategy.getTimeoutPolicy().before(networkContext);
        return networkContext;
    }

    public RequestContext getRequestContext() {
        return mRequestContext;
    }
}
