/*
 * Declares a player feature for preview images. Callers subscribe by event class, either
 * persistently with on or for one delivery with once, and unsubscribe with off.
 * requestVideoPreviewAsset asks for the preview image at a given playback position.
 */
package com.amazon.video.sdk.player.videopreviewasset

import com.amazon.video.sdk.player.PlayerFeature

interface VideoPreviewAssetFeature : PlayerFeature {
    fun <E : VideoPreviewAssetEvent> on(
        event: Class<E>,
        callback: VideoPreviewAssetEventListener<E>
    )

    fun <E : VideoPreviewAssetEvent> once(
        event: Class<E>,
        callback: VideoPreviewAssetEventListener<E>
    )

    fun <E : VideoPreviewAssetEvent> off(
        event: Class<E>,
        callback: VideoPreviewAssetEventListener<E>
    )

    fun requestVideoPreviewAsset(
        currentVideoPosition: Long
    )
}
