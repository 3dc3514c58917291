package com.amazon.bolthttp.policy;

import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.internal.util.TimeUtils;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Stores state and context information for a single network-layer request/access.
 */
public final class NetworkContext extends BaseAttemptContext {

    private final RequestContext mRequestContext;

    /**
     * The start time is set when this context is built, so elapsed time covers this network access
     * only.
     */
    public NetworkContext(@Nonnull RequestContext requestContext) {
        mRequestContext = Preconditions.checkNotNull(requestContext, "requestContext");
    }

    /**
     * Returns the {@link RequestContext} for this attempt counter (containing information
     * about the current request).
     */
    @Nonnull
    public RequestContext getRequestContext() {
        return mRequestContext;
    }

    @Override
    public Request<?> getRequest() {
        return mRequestContext.getRequest();
    }

    @Override
    protected long getTimeMillis() {
        // This uses the same clock as RequestContext, so elapsed times from the two contexts can
        // be compared.
        return TimeUtils.getTimeMillis();
    }
}
