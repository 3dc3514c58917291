package com.amazon.video.sdk.quickclipsplayer

import com.amazon.video.sdk.player.ContentConfig

/**
 * Configuration for a single clip in the Quick Clips player.
 * Wraps a ContentConfig and adds metadata.
 *
 * @property contentConfig The content configuration for this clip
 * @property metadata Metadata for this clip
 */
data class ClipConfig(
    val contentConfig: ContentConfig,
    val metadata: Map<String, Any>
)
