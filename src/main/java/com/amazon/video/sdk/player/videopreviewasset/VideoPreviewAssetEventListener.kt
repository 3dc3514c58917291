/*
 * Preview event callback; the contravariant T lets a broader listener accept narrower events.
 */
package com.amazon.video.sdk.player.videopreviewasset

interface VideoPreviewAssetEventListener<in T : VideoPreviewAssetEvent> {
    fun on(event: T)
}
