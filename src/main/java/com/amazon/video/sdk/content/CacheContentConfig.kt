/*
 * Read-only bundle for one cache request; implementations supply all three values, and
 * audioStreamMatchers may hold several matchers.
 */
package com.amazon.video.sdk.content

import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.stream.AudioStreamMatcher

/**
 * One item for LocalContentManager.cache: the content, how to cache it, and the audio streams to
 * cache with it.
 */
public interface CacheContentConfig {
    public val contentConfig: ContentConfig
    public val cacheConfig: CacheConfig
    public val audioStreamMatchers: List<AudioStreamMatcher>
}
