package com.amazon.video.sdk.content

import com.amazon.avod.playback.PlaybackException
import com.amazon.video.sdk.Feature
import com.amazon.video.sdk.player.ContentConfig

/**
 * Entitlement acquisition and proactive caching ("downloading") of content
 */
public interface LocalContentManager : Feature {
    /**
     * Request to acquire the offline license and fetch the content defined in [cacheContentConfigList]
     *
     * @param cacheContentConfigList Configuration of content to be downloaded/cached
     */
    public fun cache(cacheContentConfigList: List<CacheContentConfig>)

    /**
     * Request to clear cached media data for the given [contentList]
     *
     * @param contentList List of VOD and/or live content configuration
     */
    @Throws(PlaybackException::class)
    public fun clearCache(contentList: List<ContentConfig>)

    /**
     * Clear live cache and optionally stop caching live streams if set to [unlockLiveCache]
     *
     * @param unlockLiveCache true to stop caching
     */
    public fun clearLiveCache(unlockLiveCache: Boolean)

    /**
     * Clear all content cache
     */
    public fun clearCache()
}
