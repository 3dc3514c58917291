/*
 * Data class that carries a Drawable as a VideoPreviewAsset implementation.
 */
package com.amazon.video.sdk.player.videopreviewasset

import android.graphics.drawable.Drawable

data class VideoPreviewAssetData(override val image: Drawable) :
    VideoPreviewAsset
