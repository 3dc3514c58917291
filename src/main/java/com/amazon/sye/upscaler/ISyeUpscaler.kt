package com.amazon.sye.upscaler

import android.media.MediaCodec
import android.view.SurfaceView

/**
 * Each implementation fixes both constructor values; the no-op one passes 0 ms and 0f. For
 * upscaleAndRenderDecodedBuffer, a null width, height or framerate means unchanged from the
 * previous frame, so an implementation has to keep the last values it saw.
 */
abstract class ISyeUpscaler(
    val avSyncThresholdAdjustmentForUpscalerMillis: Long,
    // MaxFrameRate supported by the upscaler
    val maxFramerateSupported: Float,
) {
    /**
     * Initialize the upscaler
     */
    abstract fun initialize(frameRate: Float, foveaSurfaceView: SurfaceView, additionalSetup: () -> Unit)

    /**
     * Returns true if the upscaler should be used for this media segment
     * @param width Width of the input frame
     * @param height Height of the input frame
     * @param framerate Framerate of the input frame
     */
    abstract fun shouldUpscale(width: Int? = null, height: Int? = null, framerate: Int? = null): Boolean

    /**
     * Returns true if the upscaler can process for this decoded buffer, otherwise false if upscaling complete
     * @param codec MediaCodec - reference to the media codec
     * @param index Int - media codec index to the decoded buffer
     * @param width Int? - width of the decoded buffer - null if it is the same as previous frames
     * @param height Int? - height of the decoded buffer - null if it is the same as previous frames
     * @param framerate Int? - framerate of the decoded buffer - null if it is the same as previous frames
     * @param releaseTimeMs Long? - suggested time to render the buffer
     */
    abstract fun upscaleAndRenderDecodedBuffer(
        codec: MediaCodec,
        index: Int,
        width: Int? = null,
        height: Int? = null,
        framerate: Int? = null,
        releaseTimeMs: Long? = null,
    ): Boolean

    /**
     * To be called when frame drop is detected 
     */
    abstract fun onFrameDropped(width: Int? = null, height: Int? = null, framerate: Int? = null)

    /**
     * To be called when player starts playback
     */
    abstract fun onPlaybackStart()

    /**
     * To be called when player stops playback
     */
    abstract fun onPlaybackStop()
}
