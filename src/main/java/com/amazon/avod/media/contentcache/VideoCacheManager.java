package com.amazon.avod.media.contentcache;

import com.amazon.atv.cuepoint.CuepointPlaylist;
import com.amazon.avod.media.MediaApi;
import com.amazon.avod.media.contentcache.internal.LiveCache;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.pmet.WhisperCacheMetrics;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class is responsible for managing the caching of all local video data.
 *
 */
@MediaApi
public interface VideoCacheManager {
    /**
     * When called, this method will attempt to cache the requested title, under the constraints of the {@link CacheRequest}.
     * This is a fire and forget method, and the caller will be unable to determine if and when the title will be fully downloaded.
     */
    public void cacheTitle(final CacheRequest cacheRequest);

    /**
     * When called, this method will attempt to cache the requested titles in the priority order in which they are provided.
     * This is a fire and forget method, and the caller will be unable to determine if and when the titles will be cached, or most importantly,
     * in what order the titles will be cached.
     */
    public void cacheTitleList(final ImmutableList<CacheRequest> requestList);

    /**
     * Convenience method to clean up and initialize the local cache for live content.
     */
    public void clearLiveCache(final boolean destroy);

    /**
     * Clears the cache immediately.
     */
    public void clearCache();

    /**
     * Evicts cached items matching the specified VideoSpecification from the cache.
     */
    public void evict(@Nonnull VideoSpecification vSpec, @Nonnull WhisperCacheMetrics.CacheEviction evictReason, @Nullable String cause);

    /**
     * Returns a DTO representing the current status of the cache for the specified title in the cache (if cached).
     * @param deepQuery If true, then this query is to include more detailed information for this title.
     * @return returns a CacheRecord representing the status of the cache content.
     */
    public @Nullable CacheRecord queryFor(@Nonnull VideoSpecification vSpec, boolean deepQuery);

    /**
     * Convenience method to access the {@link LiveCache} instance maintained by the {@link VideoCacheManager}.
     */
    public @Nonnull LiveCache getLiveCache();

    /**
     * Convenience method to dynamically update the cuepointPlaylist for a {@link CacheRecord} that is already stored in the cache
     */
    void updateCacheTitle(@Nonnull VideoSpecification videoSpecification, @Nonnull Optional<CuepointPlaylist> cuepointPlaylist);

    /**
     * Toggle caching on and off.
     */
    void setCachingIsEnabled(boolean enabled);
}
