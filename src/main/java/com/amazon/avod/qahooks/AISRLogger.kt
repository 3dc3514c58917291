/*
 * Holds upscaler, upscaler config and player references that other code assigns, and answers QA
 * queries from them. Each query returns false or null while its reference is unset, so the
 * references must be assigned before querying.
 */
package com.amazon.avod.qahooks

import com.amazon.avod.playback.sye.upscaler.SyeUpscaler
import com.amazon.avod.upscaler.UpscalerConfig
import com.amazon.sye.player.ISyePlayer

object AISRLogger {

    var upScalarReference: SyeUpscaler? = null
    var upScalarConfigReference: UpscalerConfig? = null
    var syePlayerReference: ISyePlayer? = null

    fun isUpScalarEnabled(): Boolean {
        return upScalarReference != null
    }

    fun getFramesDropped(): Int? {
        // null when either syePlayerReference or its metrics object is missing
        val metricsObject = syePlayerReference?.metrics
        return metricsObject?.videoFramesDropped
    }

    fun getMaxFrameRateSupported(): Float? {
        return upScalarConfigReference?.maxFrameRateSupportedByUpscaler
    }
}
