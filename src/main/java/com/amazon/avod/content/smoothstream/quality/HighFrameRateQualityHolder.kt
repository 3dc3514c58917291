/*
 * Holds the high-frame-rate quality state that lets playback step down from high to standard frame
 * rate: per-codec bitrate and resolution caps, bitrate-to-resolution maps, a list of capping
 * listeners and a fallback counter with backoff. Tuning flags are copied from config once, at
 * construction. The dynamic caps and the fallback state are read and written through config values
 * on each call. Callers write a dynamic cap with updateBitrateCap or updateResolutionCap, then
 * broadcastBitrateCappingUpdate calls update on each registered listener. On the fallback side,
 * disableHFRPlaybackForPerfIssues, incrementHFRFallbackCount and
 * updateTimestampOfLastHFRFallbackToNow feed the check in isHFRPlaybackAllowedByPerfEvaluator.
 */
package com.amazon.avod.content.smoothstream.quality

import com.amazon.avod.media.ExternalFourCCMapper
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.VideoResolution
import com.amazon.avod.media.VideoResolution.ResolutionBand
import com.amazon.avod.media.VideoStreamType
import com.amazon.avod.playbackclient.config.PlaybackConfig
import com.amazon.avod.util.PlayerDLog
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.min

/**
 * This is a cache that stores info about a stream to help throttling down from HFR to SFR.
 */
class HighFrameRateQualityHolder(
        private val config: HighFrameRateQualityConfig = HighFrameRateQualityConfig,
        private val isAmazonDevice: Boolean = PlaybackConfig.getInstance().isAmazonDevice)
    : HighFrameRateQualityHolderInterface {

    /*
     * Below properties were copied over from HighFrameRateQualityConfig
     */
    override val minimumFrameRateRendererPerformanceEvaluation = config.minimumFrameRateRendererPerformanceEvaluation
    override val isHFRPerformanceEvaluatorEnabled: Boolean = config.isHFRPerformanceEvaluatorEnabled
    private val highFrameRateThreshold: Float = config.highFrameRateThreshold
    override val shouldApplyDynamicQualityCap: Boolean = config.shouldApplyDynamicQualityCap
    /**
     * Serves as the uncapped value: getBitrateCap uses 50,000,000 when dynamic capping is off, so
     * min() returns the static cap, and the reset writes it as each codec's dynamic cap.
     */
    private val maxVideoBitrate: Int = 50000000
    override val shouldApplyHFRCappingLive: Boolean = config.shouldApplyHFRCappingLive
    override val shouldApplyHFRCappingNonLive: Boolean = config.shouldApplyHFRCappingNonLive
    override val shouldTrackFrameDropBurst: Boolean = config.shouldTrackFrameDropBurst
    override val burstFrameDropWindowLength: TimeSpan = config.burstFrameDropWindowLength
    override val burstFrameDropWindowThreshold: Int = config.burstFrameDropWindowThreshold
    override val burstFrameDropDetectionPercentage: Float = config.burstFrameDropDetectionPercentage
    override val shouldTrackFrameDropContinual: Boolean = config.shouldTrackFrameDropContinual
    override val continualFrameDropWindowLength: TimeSpan = config.continualFrameDropWindowLength
    override val continualFrameDropWindowThreshold: Int = config.continualFrameDropWindowThreshold
    override val continualFrameDropDetectionPercentage: Float = config.continualFrameDropDetectionPercentage
    override val isSDHighFrameRateFallbackAllowed: Boolean = config.isSDHighFrameRateFallbackAllowed
    override val shouldReportAllFrameDropAnomalies: Boolean = config.shouldReportAllFrameDropAnomalies
    override val isPlayerRestartOnHFRPerformanceAnomalyEnabled: Boolean = config.isPlayerRestartOnHFRPerformanceAnomalyEnabled
    override val shouldRestartPlayerOnHFRDynamicCapping: Boolean = config.shouldRestartPlayerOnHFRDynamicCapping
    override val isSFRFallbackEnabled: Boolean = config.isSFRFallbackEnabled
    override val minimumIntervalToRecordFrameDropAnomaly: TimeSpan = config.minimumIntervalToRecordFrameDropAnomaly
    override val shouldSFRFallbackWhenDecoderStalled: Boolean = config.shouldSFRFallbackWhenDecoderStalled

    /**
     * Both values are read from config once, at construction, so this instance does not see later
     * changes to those config values.
     */
    private val maximumAllowedHFRFallbacksBeforeBlockListed: Int = config.maximumAllowedHFRFallbacksBeforeBlockListed.value
    /**
     * Milliseconds added to the wait for each recorded fallback in
     * isHFRPlaybackAllowedByPerfEvaluator.
     */
    private val hfrFallbackBackoffTimeInMillis = config.hfrFallbackBackoffTimeInMillis.value.totalMilliseconds

    /**
     * Listeners are kept in registration order, and a listener added twice is called twice per
     * broadcast.
     */
    private val QUALITY_CAPPING_UPDATE_LISTENERS_LIST = ArrayList<QualityCappingUpdateListener>()

    /**
     * Bitrate-to-resolution entries for H.264 streams, filled by addBitrateResolutionMapping; the
     * interface exposes the map only as a read-only Map.
     */
    override val avcBitrateResolutionMap: MutableMap<Int, VideoResolution> =
            ConcurrentHashMap<Int, VideoResolution>()
    override val hevcBitrateResolutionMap: MutableMap<Int, VideoResolution> =
            ConcurrentHashMap<Int, VideoResolution>()

    init {
        // Resets the dynamic caps and fallback state once whenever clearStateConfig differs from
        // the value recorded in clearStateInternalConfig. The new value is recorded first, so a
        // later holder built on the same config with an unchanged clearStateConfig skips the
        // reset.
        if (!config.clearStateInternalConfig.value.equals(config.clearStateConfig)) {
            config.clearStateInternalConfig.updateValue(config.clearStateConfig)
            this.clearDynamicQualityCappingConfigs()
        }
    }

    /**
     * Result is the smaller of the codec's static cap and either its dynamic cap (if
     * shouldApplyDynamicQualityCap) or 50,000,000. For example, a static cap of 8,000,000 and a
     * dynamic cap of 5,000,000 give 5,000,000. Codecs other than H.264 and H.265 get null.
     */
    override fun getBitrateCap(fourCC: String): Int? =
            when (ExternalFourCCMapper.mapVideoCodecToStreamType(fourCC)) {
                VideoStreamType.H264 ->
                    min(config.avcHfrStaticStreamingBitrateCap,
                            if (shouldApplyDynamicQualityCap) {
                                config.avcHfrDynamicStreamingBitrateCap.value
                            } else {
                                maxVideoBitrate
                            })
                VideoStreamType.H265 ->
                    min(config.hevcHfrStaticStreamingBitrateCap,
                            if (shouldApplyDynamicQualityCap) {
                                config.hevcHfrDynamicStreamingBitrateCap.value
                            } else {
                                maxVideoBitrate
                            })
                else ->
                    null
            }

    /**
     * The configured string must match a ResolutionBand constant name exactly, case included. An
     * unmatched name is logged and yields UNKNOWN, as does any codec other than H.264 or H.265.
     */
    override fun getStaticResolutionCap(fourCC: String): ResolutionBand {
        val currentResolutionCap =
                when (ExternalFourCCMapper.mapVideoCodecToStreamType(fourCC)) {
                    VideoStreamType.H264 -> config.avcHfrStaticStreamingResolutionCap
                    VideoStreamType.H265 -> config.hevcHfrStaticStreamingResolutionCap
                    else -> null
                }
        return if (currentResolutionCap != null) {
            try {
                ResolutionBand.valueOf(currentResolutionCap)
            } catch (exception: IllegalArgumentException) {
                PlayerDLog.exceptionf(exception, "No valid mapping for given resolution $currentResolutionCap")
                ResolutionBand.UNKNOWN
            }
        } else {
            ResolutionBand.UNKNOWN
        }
    }

    /**
     * Same mapping as getStaticResolutionCap, but it reads the current value of the dynamic cap,
     * which updateResolutionCap writes and the reset sets to "ULTRA_HD".
     */
    override fun getDynamicResolutionCap(fourCC: String): ResolutionBand {
        val currentResolutionCap =
                when (ExternalFourCCMapper.mapVideoCodecToStreamType(fourCC)) {
                    VideoStreamType.H264 -> config.avcHfrDynamicStreamingResolutionCap
                    VideoStreamType.H265 -> config.hevcHfrDynamicStreamingResolutionCap
                    else -> null
                }
        return if (currentResolutionCap != null) {
            try {
                ResolutionBand.valueOf(currentResolutionCap.value)
            } catch (exception: IllegalArgumentException) {
                PlayerDLog.exceptionf(exception, "No valid mapping for given resolution $currentResolutionCap")
                ResolutionBand.UNKNOWN
            }
        } else {
            ResolutionBand.UNKNOWN
        }
    }

    /**
     * Matches fourCC as an exact string against each stream type's fourCC, unlike the getters,
     * which go through ExternalFourCCMapper. Other codecs are ignored, and a repeated bitrate
     * replaces the earlier resolution.
     */
    override fun addBitrateResolutionMapping(bitrate: Int, width: Int, height: Int, fourCC: String) {
        if (fourCC == VideoStreamType.H264.fourCC) {
            this.avcBitrateResolutionMap[bitrate] = VideoResolution(width, height)
        } else if (fourCC == VideoStreamType.H265.fourCC) {
            this.hevcBitrateResolutionMap[bitrate] = VideoResolution(width, height)
        }
    }

    override fun clearBitrateResolutionMapping() {
        this.avcBitrateResolutionMap.clear()
        this.hevcBitrateResolutionMap.clear()
    }

    /**
     * Only stores the cap. getBitrateCap applies it only while shouldApplyDynamicQualityCap is
     * true, and listeners hear of it only through broadcastBitrateCappingUpdate. A fourCC that is
     * neither H.264 nor H.265 is logged but not stored.
     */
    override fun updateBitrateCap(bitrateCap: Int, fourCC: String) {
        PlayerDLog.logf("HFRQuality performanceCappedBitrate $bitrateCap for $fourCC")
        if (fourCC == VideoStreamType.H264.fourCC) {
            config.avcHfrDynamicStreamingBitrateCap.updateValue(bitrateCap)
        } else if (fourCC == VideoStreamType.H265.fourCC) {
            config.hevcHfrDynamicStreamingBitrateCap.updateValue(bitrateCap)
        }
    }

    /**
     * The string is stored unchecked. A name that is not a ResolutionBand constant later makes
     * getDynamicResolutionCap log and return UNKNOWN.
     */
    override fun updateResolutionCap(resolutionCap: String, fourCC: String) {
        PlayerDLog.logf("HFRQuality performanceCappedResolution $resolutionCap for $fourCC")
        if (fourCC == VideoStreamType.H264.fourCC) {
            config.avcHfrDynamicStreamingResolutionCap.updateValue(resolutionCap)
        } else if (fourCC == VideoStreamType.H265.fourCC) {
            config.hevcHfrDynamicStreamingResolutionCap.updateValue(resolutionCap)
        }
    }

    override fun isHighFrameRate(givenFrameRate: Float): Boolean {
        // The threshold is inclusive: a rate equal to highFrameRateThreshold counts as high frame
        // rate.
        return givenFrameRate >= this.highFrameRateThreshold
    }

    override fun registerBitrateCappingUpdateListener(listener: QualityCappingUpdateListener) {
        QUALITY_CAPPING_UPDATE_LISTENERS_LIST.add(listener)
    }

    override fun broadcastBitrateCappingUpdate() {
        // Calls update on every registered listener in registration order, on the caller's thread.
        for (listener in QUALITY_CAPPING_UPDATE_LISTENERS_LIST) {
            listener.update()
        }
    }

    /**
     * After this, broadcasts reach no listener until listeners register again.
     */
    override fun clearBitrateCappingUpdateListenersList() {
        QUALITY_CAPPING_UPDATE_LISTENERS_LIST.clear()
    }

    /**
     * Resets the stored HFR dynamic bitrate/resolution caps and the HFR fallback state.
     */
    private fun clearDynamicQualityCappingConfigs() {
        this.config.avcHfrDynamicStreamingBitrateCap.updateValue(maxVideoBitrate)
        this.config.hevcHfrDynamicStreamingBitrateCap.updateValue(maxVideoBitrate)
        this.config.avcHfrDynamicStreamingResolutionCap.updateValue("ULTRA_HD")
        this.config.hevcHfrDynamicStreamingResolutionCap.updateValue("ULTRA_HD")
        // With hfrFallbackCount 0 and timestamp 0 the backoff is zero, so right after this reset
        // isHFRPlaybackAllowedByPerfEvaluator returns true.
        this.config.isHFRPlaybackAllowedByPerfEvaluator.updateValue(true)
        this.config.hfrFallbackCount.updateValue(0)
        this.config.timeStampOfLastHFRFallbackInMillis.updateValue(0L)
    }

    override fun disableHFRPlaybackForPerfIssues() {
        // Within this class, only clearDynamicQualityCappingConfigs sets the flag back to true.
        // Until that reset, HFR stays blocked whatever the backoff.
        this.config.isHFRPlaybackAllowedByPerfEvaluator.updateValue(false)
    }

    override fun isHFRPlaybackAllowedByPerfEvaluator(): Boolean {
        val millisecondsNow = System.currentTimeMillis()
        // The wait grows linearly with the fallback count. With 2 fallbacks and a 600,000 ms
        // backoff, HFR is allowed again 1,200,000 ms after the last fallback timestamp, and only
        // while the perf-evaluator flag is still true.
        val backOffTime = config.hfrFallbackCount.value * hfrFallbackBackoffTimeInMillis
        val lastDeviceFallbackPlusBackoffTime = backOffTime + config.timeStampOfLastHFRFallbackInMillis.value
        val backoffTimeElapsed = millisecondsNow >= lastDeviceFallbackPlusBackoffTime
        return (this.config.isHFRPlaybackAllowedByPerfEvaluator.value && backoffTimeElapsed)
    }

    override fun updateTimestampOfLastHFRFallbackToNow() {
        // Sets the start of the backoff window; pair it with incrementHFRFallbackCount so that
        // both the count and the start of the wait are current.
        this.config.timeStampOfLastHFRFallbackInMillis.updateValue(System.currentTimeMillis())
    }

    override fun incrementHFRFallbackCount(): Int {
        // Reads the count, adds one, writes it back and returns the new count. For example, 2
        // becomes 3, which lengthens the backoff by one more hfrFallbackBackoffTimeInMillis.
        val fallbackCount = this.config.hfrFallbackCount.value + 1
        this.config.hfrFallbackCount.updateValue(fallbackCount)
        return fallbackCount
    }

    override fun getMaxAllowedHFRFallbacksBeforeBlocklisted(): Int = if (isAmazonDevice) {
        // When isAmazonDevice is true, this returns the limit read from config at construction,
        // not the current config value.
        maximumAllowedHFRFallbacksBeforeBlockListed
    } else {
        /**
         * If the device is not an Amazon device, we *always* return 1, so that it gets treated as blocklisted after
         * exactly one fallback.
         */
        1
    }

    override fun shouldPerformBitrateCapping(): Boolean = if (isAmazonDevice) {
        // Unlike the fallback limit, this branch reads shouldBitrateCapOnAmazonDevices from config
        // on each call.
        config.shouldBitrateCapOnAmazonDevices.value
    } else {
        /**
         * If the device is not an Amazon device we *always* return true, so bitrate capping is always applied.
         */
        true
    }
}
