/*
 * Listener type fixed to preview-change events, so callers need not write the generic argument.
 */
package com.amazon.video.sdk.player.videopreviewasset

interface VideoPreviewChangeCallback :
    VideoPreviewAssetEventListener<VideoPreviewAssetEvent.VideoPreviewChange>
