package com.amazon.avod.sonarclientsdk.platform

import com.amazon.avod.core.constants.UrlType
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.contentcache.VideoCacheManager

/**
 * Interface for video caching to support Sonar features that require caching.
 */
interface HeadlessStreamingControllerInterface {
    /**
     * Initializes the HeadlessStreamingController with its required dependencies.
     * @param [videoCacheManager] instance of VideoCacheManager.
     */
    fun initialize(videoCacheManager:VideoCacheManager)

    /**Configures sonar cache
     * @param [duration]    How long to cache video content.
     * @param [maxBitrateKbps] The max bitrate for content caching in kbps.
     * @param [targetCDN] Preference of CDN to fetch the content from.
     */
    fun configure(duration: TimeSpan, maxBitrateKbps: Int, targetCDN: String)

    /**Perform caching of a title
     * @param [tileId]   The title identifier to cache.
     * @param [urlType]   The type of URL of the title.
     */
    fun cacheTitle(tileId: String, urlType: UrlType)

    /**
     * Clears the cache.
     */
    fun clearCache()
}
