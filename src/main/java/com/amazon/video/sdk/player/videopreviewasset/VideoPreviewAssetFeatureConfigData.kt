/*
 * Feature config in which preloadAssets defaults to true, and true is what enables image loading.
 */
package com.amazon.video.sdk.player.videopreviewasset

data class VideoPreviewAssetFeatureConfigData(
    override val preloadAssets: Boolean = true
) : VideoPreviewAssetFeatureConfig
