/*
 * Exposes a preview image for display as an Android Drawable.
 */
package com.amazon.video.sdk.player.videopreviewasset

import android.graphics.drawable.Drawable

interface VideoPreviewAsset {
    val image: Drawable
}
