package com.amazon.avod.media.playback.qahook

import android.util.Size
import com.amazon.avod.qahooks.PlaybackQAEvent
import com.amazon.avod.qahooks.PlaybackQAMetric
import com.amazon.avod.qahooks.QALog
import com.amazon.avod.upscaler.ReportingCapableUpscaler
import com.amazon.avod.upscaler.UpscalerStatistics
import com.amazon.avod.upscaler.UpscalerStatus
import com.amazon.avod.util.PlayerDLog

/**
 * This class will track the [ReportingCapableUpscaler] and [UpscalerStatistics]
 */
object QAUpscalerDataLogger {

    /**
     * Lateinit fields stay unset until the first non-null upscaler arrives; reading any of them
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mUpscaler: ReportingCapableUpscaler
    lateinit var mSupportedResolutions: List<Size>
    var mIsUpscalerInstanceEnabled: Boolean = false
    lateinit var mUpscalerStatistics: UpscalerStatistics
    lateinit var mUpscalerStatus: UpscalerStatus
    /**
     * Qahook which records the given upscaler instance and reports it as a QA metric
     */
    fun onEveryUpscalerInstance(upscaler: ReportingCapableUpscaler?) {
        if (upscaler != null) {
            // Must run before the metric is built, because addMetric reads mUpscaler, which is
            // unset on the first call.
            setUpscalerStatus(upscaler)
            QALog.newQALog(PlaybackQAEvent.PLAYBACK_FOVEA_UPSCALER)
                .addMetric(PlaybackQAMetric.UPSCALER_INSTANCE, mUpscaler)
                .send()
        }
        // Runs for null too; a null upscaler leaves every stored field at its previous value.
        PlayerDLog.logf("Qahook fovea upscaler instance is: %s", upscaler)
    }

    /**
     * Stores the upscaler together with its status, supported resolutions and statistics
     */
    private fun setUpscalerStatus(upscaler: ReportingCapableUpscaler) {
        mUpscaler = upscaler
        mIsUpscalerInstanceEnabled = true
        mUpscalerStatus = upscaler.getUpscalerStatus()
        mSupportedResolutions = upscaler.supportedResolutions
        mUpscalerStatistics = upscaler.getUpscalerStatistics()
    }
}
