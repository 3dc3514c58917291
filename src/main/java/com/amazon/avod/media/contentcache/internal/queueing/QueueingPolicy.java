package com.amazon.avod.media.contentcache.internal.queueing;

import com.amazon.avod.media.contentcache.CacheRequest;

import javax.annotation.Nonnull;

/**
 * Decides whether a cache request may be queued for download.
 */
public interface QueueingPolicy {
    /**
     * @return true when the request may be queued; false marks its content as not downloadable
     */
    boolean canQueue(@Nonnull CacheRequest cacheRequest);
}
