/*
 * Computes the maximum video height as the smallest of three limits: the high frame rate band from
 * config, an optional display band, and a per-quality height from config. The setters store state
 * read on each getMaxResolutionHeight call, and any limit not set counts as Int.MAX_VALUE.
 */
package com.amazon.avod.playback.sye

import com.amazon.avod.media.MediaQuality
import com.amazon.avod.media.VideoResolution
import com.amazon.avod.util.SyeConfig
import kotlin.math.min

/**
 * Constrains the video resolution cap
 */
open class SyeVideoResolutionCap(private val config: SyeConfig) {
    /**
     * Computed once in the constructor from the configured width and height.
     */
    private val highFrameRateResolutionCap: VideoResolution.ResolutionBand =
        VideoResolution(config.maxHFRDisplayWidth, config.maxHFRDisplayHeight).resolutionBand
    private var mPreferredMediaQuality: MediaQuality? = null
    private var mDisplayResolution: VideoResolution.ResolutionBand? = null

    fun setPreferredMediaQuality(quality: MediaQuality) {
        mPreferredMediaQuality = quality
    }

    fun setDisplayResolution(displayResolution: VideoResolution.ResolutionBand) {
        mDisplayResolution = displayResolution
    }

    /**
     * For example, an HFR band minHeight of 720, no display band and MEDIUM mapped to 480 gives
     * min(min(720, MAX), 480) = 480.
     */
    fun getMaxResolutionHeight(): Int {
        return min(
            min(
                highFrameRateResolutionCap.minHeight,
                mDisplayResolution?.minHeight ?: Int.MAX_VALUE
            ),
            mapFrom(mPreferredMediaQuality)
        )
    }


    private fun mapFrom(mediaQuality: MediaQuality?): Int {
        return mediaQuality?.let {
            when (it) {
                MediaQuality.LOWEST -> config.maxResolutionHeightMediaQualityLowest
                MediaQuality.LOW -> config.maxResolutionHeightMediaQualityLow
                MediaQuality.MEDIUM -> config.maxResolutionHeightMediaQualityMedium
                // HIGH and HIGHEST add no cap, the same as a null quality.
                MediaQuality.HIGH, MediaQuality.HIGHEST -> Int.MAX_VALUE
            }
        } ?: Int.MAX_VALUE
    }
}
