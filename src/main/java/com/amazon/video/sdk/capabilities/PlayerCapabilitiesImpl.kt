/*
 * Snapshots the device's window size, HDR formats and video codecs once, during construction, and
 * serves them through read-only properties. The size comes from window metrics. HDR formats and
 * codecs come from the media system's playback support evaluator and are mapped onto this
 * package's enums, with unmatched values skipped. The two singleton fields are declared above the
 * initialized properties because Kotlin runs property initializers in declaration order, and the
 * initializers use mediaSystem.
 */
package com.amazon.video.sdk.capabilities

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import com.amazon.avod.media.MediaSystem
import com.amazon.avod.media.framework.MediaSystemSharedDependencies
import com.amazon.avod.media.service.PlaybackResourceServiceConstants
import com.amazon.avod.util.PlayerDLog

class PlayerCapabilitiesImpl(private val context: Context) : PlayerCapabilities {
    private val mediaSystemSharedDependencies: MediaSystemSharedDependencies = MediaSystemSharedDependencies.getInstance()
    private val mediaSystem: MediaSystem = MediaSystem.getInstance()

    private val _maxVideoOutputResolution: VideoResolution = initializeMaxVideoOutputResolution()
    override val maxVideoOutputResolution: VideoResolution
        get() = _maxVideoOutputResolution

    private val _hdrFormats: List<HdrFormat> = initializeHdrFormats()
    override val hdrFormats: List<HdrFormat>
        get() = _hdrFormats

    private val _videoCodecs: List<VideoCodec> = initializeVideoCodecs()
    override val videoCodecs: List<VideoCodec>
        get() = _videoCodecs

    /**
     * Returns the window's pixel size at construction time, which can differ from the panel's
     * native resolution and can change with rotation.
     */
    private fun initializeMaxVideoOutputResolution(): VideoResolution {
        val width: Int
        val height: Int
        // API 30 and later use WindowMetrics, since Display.getMetrics is deprecated from that
        // level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The !! throws NullPointerException if the window service is not returned.
            val windowMetrics = context.getSystemService(WindowManager::class.java)!!.currentWindowMetrics
            val bounds = windowMetrics.bounds
            width = bounds.width()
            height = bounds.height()
        } else {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val displayMetrics = DisplayMetrics()
            // getMetrics fills displayMetrics in place.
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            width = displayMetrics.widthPixels
            height = displayMetrics.heightPixels
        }

        return VideoResolution(width = width, height = height)
    }

    private fun initializeHdrFormats(): List<HdrFormat> {
        return convertHdrFormats(
            mediaSystem.playbackSupportEvaluator.getSupportedHdrFormats(null)
        )
    }

    private fun initializeVideoCodecs(): List<VideoCodec> {
        return convertVideoCodecs(
            mediaSystem.playbackSupportEvaluator.getDeviceVideoCodecOverride(null)
        )
    }

    private fun convertVideoCodecs(supportedVideoCodecs: List<String>): List<VideoCodec> {
        val convertedCodecs = mutableListOf<VideoCodec>()

        for (codec in supportedVideoCodecs) {
            // Input order is kept, duplicates are kept, and strings that fromString maps to null
            // are dropped without logging.
            VideoCodec.fromString(codec)?.let { convertedCodecs.add(it) }
        }

        // Returns a read-only copy, so callers cannot change the cached list.
        return convertedCodecs.toList()
    }

    private fun convertHdrFormats(supportedFormats: List<PlaybackResourceServiceConstants.HdrFormat>): List<com.amazon.video.sdk.capabilities.HdrFormat> {
        val convertedFormats = mutableListOf<com.amazon.video.sdk.capabilities.HdrFormat>()

        for (format in supportedFormats) {
            try {
                // Matching by constant name means any media-system format whose name is not None,
                // Hdr10 or DolbyVision throws here and is logged and skipped.
                convertedFormats.add(com.amazon.video.sdk.capabilities.HdrFormat.valueOf(format.name))
            } catch (ex: IllegalArgumentException) {
                PlayerDLog.warnf("Tried converting invalid codec: $format to HdrFormat")
            }
        }

        return convertedFormats.toList()
    }
}
