/*
 * Sealed event hierarchy whose only subtype reports a new preview asset.
 */
package com.amazon.video.sdk.player.videopreviewasset

sealed class VideoPreviewAssetEvent {
    data class VideoPreviewChange(val videoPreviewAsset: VideoPreviewAsset) :
        VideoPreviewAssetEvent()
}
