/*
 * Decides whether a request can be queued from one config flag and one request property, reading
 * the flag on every call so that a config change affects the next request.
 */
package com.amazon.avod.media.contentcache.internal.queueing;

import com.amazon.avod.media.contentcache.CacheRequest;
import com.amazon.avod.media.contentcache.internal.CacheConfig;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Queues every request, except requests for content the customer is not entitled to watch while
 * the config blocks caching of unowned content.
 */
public class DefaultQueueingPolicy implements QueueingPolicy {
    private final CacheConfig mConfig;

    public DefaultQueueingPolicy(@Nonnull final CacheConfig config) {
        mConfig = Preconditions.checkNotNull(config, "config");
    }

    @Override
    public boolean canQueue(@Nonnull final CacheRequest cacheRequest) {
        Preconditions.checkNotNull(cacheRequest, "cacheRequest");
        // Refusal needs both conditions: with the flag off an unentitled request still queues, and
        // entitled requests always queue. Each refusal is logged along with the request.
        if (mConfig.shouldBlockCachingOfUnownedContent() && !cacheRequest.isEntitledToWatch()) {
            PlayerDLog.logf("Not queueing cache request for unowned content: %s", cacheRequest);
            return false;
        }
        return true;
    }
}
