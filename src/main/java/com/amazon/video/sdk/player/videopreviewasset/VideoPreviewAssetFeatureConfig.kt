package com.amazon.video.sdk.player.videopreviewasset

/**
 * Settings of the video preview asset (trick-play image) feature.
 */
interface VideoPreviewAssetFeatureConfig {
    /** Whether the preview images are loaded ahead when playback is prepared. */
    val preloadAssets: Boolean
}
