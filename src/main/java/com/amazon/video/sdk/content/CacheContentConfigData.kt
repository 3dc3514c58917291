package com.amazon.video.sdk.content

import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.stream.AudioStreamMatcher

/**
 * Bundle of content configurations to be requested for cache by [LocalContentManager]
 */
public data class CacheContentConfigData(
    override val contentConfig: ContentConfig,
    override val cacheConfig: CacheConfig,
    override val audioStreamMatchers: List<AudioStreamMatcher>,
) : CacheContentConfig
