/*
 * Declares the contract for the high-frame-rate quality holder: per-codec bitrate and resolution
 * caps, bitrate-to-resolution maps, capping listeners and the fallback backoff state. It also
 * declares read-only tuning values for frame-drop detection and capping. In
 * HighFrameRateQualityHolder, the fourCC-keyed methods act only on H.264 and H.265, and
 * HighFrameRateQualityHolderProvider hands out one shared instance.
 */
package com.amazon.avod.content.smoothstream.quality

import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.VideoResolution
import com.amazon.avod.media.VideoResolution.ResolutionBand

interface HighFrameRateQualityHolderInterface {
    /**
     * Returns null for codecs with no cap; HighFrameRateQualityHolder returns the lower of the
     * static and dynamic caps.
     */
    fun getBitrateCap(fourCC: String): Int?
    fun getStaticResolutionCap(fourCC: String): ResolutionBand
    fun getDynamicResolutionCap(fourCC: String): ResolutionBand
    fun addBitrateResolutionMapping(bitrate: Int, width: Int, height: Int, fourCC: String)
    fun clearBitrateResolutionMapping()
    fun updateBitrateCap(bitrateCap: Int, fourCC: String)
    fun updateResolutionCap(resolutionCap: String, fourCC: String)
    fun isHighFrameRate(givenFrameRate: Float): Boolean
    fun registerBitrateCappingUpdateListener(listener: QualityCappingUpdateListener)
    fun broadcastBitrateCappingUpdate()
    fun clearBitrateCappingUpdateListenersList()
    fun disableHFRPlaybackForPerfIssues()
    /**
     * True only when the perf evaluator has not disabled HFR and the backoff for the current
     * fallback count has elapsed.
     */
    fun isHFRPlaybackAllowedByPerfEvaluator(): Boolean
    fun updateTimestampOfLastHFRFallbackToNow()
    fun incrementHFRFallbackCount(): Int
    fun getMaxAllowedHFRFallbacksBeforeBlocklisted(): Int
    fun shouldPerformBitrateCapping(): Boolean
    val minimumFrameRateRendererPerformanceEvaluation: Float
    val isHFRPerformanceEvaluatorEnabled: Boolean
    val burstFrameDropWindowLength: TimeSpan
    val burstFrameDropWindowThreshold: Int
    val burstFrameDropDetectionPercentage: Float
    val continualFrameDropWindowLength: TimeSpan
    val continualFrameDropWindowThreshold: Int
    val continualFrameDropDetectionPercentage: Float
    val isSDHighFrameRateFallbackAllowed: Boolean
    val shouldTrackFrameDropBurst: Boolean
    val shouldTrackFrameDropContinual: Boolean
    val isSFRFallbackEnabled: Boolean
    val shouldReportAllFrameDropAnomalies: Boolean
    val minimumIntervalToRecordFrameDropAnomaly: TimeSpan
    val shouldSFRFallbackWhenDecoderStalled: Boolean

    val shouldApplyDynamicQualityCap: Boolean
    val shouldRestartPlayerOnHFRDynamicCapping: Boolean
    val shouldApplyHFRCappingLive: Boolean
    val shouldApplyHFRCappingNonLive: Boolean
    val isPlayerRestartOnHFRPerformanceAnomalyEnabled: Boolean

    /**
     * Read-only views; entries are added through addBitrateResolutionMapping and removed by
     * clearBitrateResolutionMapping.
     */
    val avcBitrateResolutionMap: Map<Int, VideoResolution>
    val hevcBitrateResolutionMap: Map<Int, VideoResolution>
}
