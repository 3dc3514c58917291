/*
 * Wraps a ReportingCapableUpscaler so the Sye player can drive it: lifecycle, statistics and
 * status calls pass straight through, while the per-frame calls add their own logic. A shared
 * performance evaluator and a fixed set of supported resolutions decide, through shouldUpscale,
 * whether each frame is upscaled. Decoded frames wait until their release time, then their
 * geometry is read from the codec's output format and handed to the delegate along with that
 * decision.
 */
package com.amazon.avod.playback.sye.upscaler

import android.media.MediaCodec
import android.os.SystemClock
import android.util.Size
import android.view.SurfaceView
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.upscaler.ReportingCapableUpscaler
import com.amazon.avod.upscaler.UpscalerDiagnostics
import com.amazon.avod.upscaler.UpscalerPerfEvaluator
import com.amazon.avod.upscaler.UpscalerReporting
import com.amazon.avod.upscaler.UpscalerStatistics
import com.amazon.avod.upscaler.UpscalerStatus
import com.amazon.sye.upscaler.ISyeUpscaler

/**
 * Upscaler implementation that forwards upscaling requests to an upscaler.
 *
 * [fovea] is the upscaler to delegate to and should be used to control the lifecycle.
 */
class SyeUpscaler(
        private val fovea: ReportingCapableUpscaler,
        avSyncThresholdAdjustmentForUpscalerMillis: Long,
        maxFramerateSupported: Float,
): ISyeUpscaler(avSyncThresholdAdjustmentForUpscalerMillis, maxFramerateSupported), UpscalerReporting {

    /** The set of resolutions that the current upscaler implementation can handle. */
    private val supportedResolutions: Set<Size> = fovea.supportedResolutions.toHashSet()
    /**
     * Fed by onFrameDropped and checked first in shouldUpscale, so accumulated drops can turn off
     * upscaling for every later frame.
     */
    private val perfEval = UpscalerPerfEvaluator()

    /**
     * A single instance is reused, and getUpscalerDiagnostics overwrites its fields and returns
     * that same object on each call.
     */
    private val upscalerDiagnostics = UpscalerDiagnostics()

    override fun getUpscalerStatistics(): UpscalerStatistics {
            return fovea.getUpscalerStatistics()
        }

    override fun getUpscalerStatus(): UpscalerStatus {
            return fovea.getUpscalerStatus()
        }

    /**
     * Returns the diagnostics updated with the upscaler's current statistics and status.
     */
    fun getUpscalerDiagnostics(): UpscalerDiagnostics {
        upscalerDiagnostics.upscalerStatistics = fovea.getUpscalerStatistics()
        upscalerDiagnostics.upscalerStatus = fovea.getUpscalerStatus()

        return upscalerDiagnostics
    }

    /**
     * The delegate is initialized before additionalSetup runs, so the callback can rely on it
     * being set up.
     */
    override fun initialize(frameRate: Float, foveaSurfaceView: SurfaceView, additionalSetup: () -> Unit) {
        fovea.initialize(frameRate, foveaSurfaceView)
        additionalSetup.invoke()
    }

    override fun onPlaybackStart() {
        fovea.onPlaybackStart()
    }

    override fun onPlaybackStop() {
        fovea.onPlaybackStop()
    }

    override fun shouldUpscale(
            width: Int?,
            height: Int?,
            framerate: Int?,
    ): Boolean =
        if (!perfEval.isUpscaleAllowed()) {
            false
        } else {
            // Any null argument gives false. A framerate equal to maxFramerateSupported still
            // passes, and the size must match a supported entry exactly, e.g. 1920x1080.
            !(width == null || height == null || framerate == null) &&
                    !(framerate > maxFramerateSupported) &&
                    supportedResolutions.contains(Size(width, height))
        }

    override fun onFrameDropped(width: Int?, height: Int?, framerate: Int?) {
        // Fall back to the default frame rate when none is known.
        perfEval.processFrameDrop(framerate ?: DEFAULT_FRAME_RATE)

        // Evaluated after the drop is recorded, so this drop can already disable upscaling. A null
        // framerate is counted at the default rate, but here it makes shouldUpscale false, so the
        // delegate is not told of the drop.
        if (shouldUpscale(width, height, framerate)) {
            fovea.onFrameDropped()
        }
    }

    override fun upscaleAndRenderDecodedBuffer(
            codec: MediaCodec,
            index: Int,
            width: Int?,
            height: Int?,
            framerate: Int?,
            releaseTimeMs: Long?,
    ): Boolean {
        // Sleep until the requested release time before rendering the frame.
        if (releaseTimeMs != null) {
            // If the release time is 1050 ms and now is 1000 ms, the thread sleeps 50 ms. A zero
            // or negative gap renders at once.
            val durationToReleaseMs = releaseTimeMs - TimeSpan.now().totalMilliseconds
            durationToReleaseMs.takeIf { it > 0 }?.also { SystemClock.sleep(it) }
        }

        val format = checkNotNull(codec.getOutputFormat(index))
        val byteBuffer = codec.getOutputBuffer(index)!!
        // Crop bounds are inclusive, so left 0 and right 1919 give a width of 1920.
        return fovea.upscaleAndRenderByteBuffer(
                byteBuffer,
                format.getInteger(KEY_CROP_RIGHT) - format.getInteger(KEY_CROP_LEFT) + 1,
                format.getInteger(KEY_CROP_BOTTOM) - format.getInteger(KEY_CROP_TOP) + 1,
                format.getInteger(KEY_STRIDE),
                format.getInteger(KEY_SLICE_HEIGHT),
                format.getInteger(KEY_COLOR_FORMAT),
                shouldUpscale(width, height, framerate),
        )
    }

    companion object {
        const val KEY_CROP_RIGHT = "crop-right"
        const val KEY_CROP_LEFT = "crop-left"
        const val KEY_CROP_BOTTOM = "crop-bottom"
        const val KEY_CROP_TOP = "crop-top"
        const val KEY_STRIDE = "stride"
        const val KEY_SLICE_HEIGHT = "slice-height"
        const val KEY_COLOR_FORMAT = "color-format"

        /**
         * Used only to record frame drops when the framerate is unknown.
         */
        private const val DEFAULT_FRAME_RATE: Int = 30

        const val LOG_TAG = "upscaler"
    }
}
