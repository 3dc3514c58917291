/*
 * Upscaler that does nothing: it passes zero for sync adjustment and max frame rate and never asks
 * to upscale.
 */
package com.amazon.sye.upscaler

import android.media.MediaCodec
import android.view.SurfaceView

class NoOpSyeUpscaler : ISyeUpscaler(0, 0f) {
    override fun initialize(frameRate: Float, foveaSurfaceView: SurfaceView, additionalSetup: () -> Unit){}
    override fun shouldUpscale(width: Int?, height: Int?, framerate: Int?) = false
    /**
     * Always false: this upscaler never takes a decoded buffer, whatever index or size is given.
     */
    override fun upscaleAndRenderDecodedBuffer(
        codec: MediaCodec,
        index: Int,
        width: Int?,
        height: Int?,
        framerate: Int?,
        releaseTimeMs: Long?,
    ) = false
    override fun onFrameDropped(width: Int?, height: Int?, framerate: Int?){}
    override fun onPlaybackStart(){}
    override fun onPlaybackStop(){}
}
