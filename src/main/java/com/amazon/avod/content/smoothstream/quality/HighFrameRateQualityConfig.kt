package com.amazon.avod.content.smoothstream.quality

import amazon.android.config.ConfigType
import amazon.android.config.ConfigurationValue
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.framework.config.MediaConfigBase
import com.amazon.avod.media.framework.config.TimeConfigurationValue
import java.util.concurrent.TimeUnit

/**
 * Configurations for high frame rate playback.
 */
object HighFrameRateQualityConfig : MediaConfigBase() {
    /**
     * Each plain-typed property here stores `.value` once, when this object is first initialized,
     * so later server updates do not reach it for the life of the process. Members kept as
     * `ConfigurationValue` are read at their point of use instead.
     */
    val minimumFrameRateRendererPerformanceEvaluation: Float = newFloatConfigValue(
        "playback_minimumFrameRateRendererPerformanceEvaluation", 10f, ConfigType.SERVER ).value

    /**
     * Defaults to 45 frames per second, which is well above the 10 used for renderer evaluation
     * above.
     */
    val highFrameRateThreshold: Float = newFloatConfigValue(
        "playback_highFrameRateThreshold", 45f, ConfigType.SERVER ).value

    /**
     * With the defaults, HFR capping is on for live playback and off for non-live playback (see
     * the next property).
     */
    val shouldApplyHFRCappingLive: Boolean = newBooleanConfigValue(
        "playback_shouldApplyHFRCappingLive", true, ConfigType.SERVER ).value

    /**
     * Defaults to false, so by default non-live playback is not HFR capped.
     */
    val shouldApplyHFRCappingNonLive: Boolean = newBooleanConfigValue(
        "playback_shouldApplyHFRCappingNonLive", false, ConfigType.SERVER ).value

    /**
     * Defaults to false, so by default only the static caps apply unless the server enables this.
     */
    val shouldApplyDynamicQualityCap: Boolean = newBooleanConfigValue(
        "playback_shouldApplyDynamicQualityCap", false, ConfigType.SERVER ).value

    /**
     * Defaults to false, so by default the evaluator stays off.
     */
    val isHFRPerformanceEvaluatorEnabled: Boolean = newBooleanConfigValue(
        "playback_isHFRPerformanceEvaluatorEnabled", false, ConfigType.SERVER ).value

    /**
     * Defaults to true, so by default fallback from HFR to SFR is on.
     */
    val isSFRFallbackEnabled: Boolean = newBooleanConfigValue(
        "playback_isSFRFallbackEnabled", true, ConfigType.SERVER ).value

    /**
     * Defaults to 1000 ms, which is one second.
     */
    val minimumIntervalToRecordFrameDropAnomaly: TimeSpan = newTimeConfigurationValue(
        "playback_minimumIntervalToRecordFrameDropAnomaly", TimeSpan.fromMilliseconds( 1000L ), TimeUnit.MILLISECONDS, ConfigType.SERVER ).value

    /**
     * This key is read exactly as written, including its leading capital letter, so server entries
     * must match that spelling.
     */
    val shouldSFRFallbackWhenDecoderStalled: Boolean = newBooleanConfigValue(
        "Playback_shouldSFRFallbackWhenDecoderStalled", true, ConfigType.SERVER ).value

    /**
     * The burst settings below pair a short count with a high percentage, while the continual
     * settings pair a larger count with a low percentage.
     */
    val shouldTrackFrameDropBurst: Boolean = newBooleanConfigValue(
        "playback_shouldTrackFrameDropBurst", true, ConfigType.SERVER ).value

    /**
     * Defaults to 30 s, the same length as the continual window, so the two trackers differ only
     * in threshold and percentage.
     */
    val burstFrameDropWindowLength: TimeSpan = newTimeConfigurationValue(
        "playback_burstFrameDropWindowLengthMillis", TimeSpan.fromSeconds( 30.0 ), TimeUnit.MILLISECONDS, ConfigType.SERVER ).value

    /**
     * Defaults to 3. Compare with 10 for the continual window of the same length.
     */
    val burstFrameDropWindowThreshold: Int = newIntConfigValue(
        "playback_burstFrameDropWindowThreshold", 3, ConfigType.SERVER ).value

    /**
     * Defaults to 30, six times the continual default of 5.
     */
    val burstFrameDropDetectionPercentage: Float = newFloatConfigValue(
        "playback_burstFrameDropDetectionPercentage", 30f, ConfigType.SERVER ).value

    /**
     * Defaults to true, so continual tracking runs alongside burst tracking unless the server
     * turns it off.
     */
    val shouldTrackFrameDropContinual: Boolean = newBooleanConfigValue(
        "playback_shouldTrackFrameDropContinual", true, ConfigType.SERVER ).value

    /**
     * Defaults to 30 s. The key ends in "Millis", and the unit argument is milliseconds.
     */
    val continualFrameDropWindowLength: TimeSpan = newTimeConfigurationValue(
        "playback_continualFrameDropWindowLengthMillis", TimeSpan.fromSeconds( 30.0 ), TimeUnit.MILLISECONDS, ConfigType.SERVER ).value

    /**
     * Defaults to 10, against 3 for burst tracking.
     */
    val continualFrameDropWindowThreshold: Int = newIntConfigValue(
        "playback_continualFrameDropWindowThreshold", 10, ConfigType.SERVER ).value

    /**
     * Defaults to 5, against 30 for burst detection.
     */
    val continualFrameDropDetectionPercentage: Float = newFloatConfigValue(
        "playback_continualFrameDropDetectionPercentage", 5f, ConfigType.SERVER ).value

    /** The bitrate cap for AVC HFR streaming. */
    val avcHfrStaticStreamingBitrateCap: Int = newIntConfigValue(
        "playback_avcHfrStreamingBitrateCap_static", MAX_VIDEO_BITRATE_BPS, ConfigType.SERVER ).value

    /** The bitrate cap for HEVC HFR streaming. */
    val hevcHfrStaticStreamingBitrateCap: Int = newIntConfigValue(
        "playback_hevcHfrStreamingBitrateCap_static", MAX_VIDEO_BITRATE_BPS, ConfigType.SERVER ).value

    /**
     * The bitrate cap for AVC HFR streaming from a dynamic configuration.
     */
    val avcHfrDynamicStreamingBitrateCap: ConfigurationValue<Int> = newIntConfigValue(
        "playback_avcHfrStreamingBitrateCap_dynamic", MAX_VIDEO_BITRATE_BPS, ConfigType.INTERNAL )

    /**
     * The bitrate cap for HEVC HFR streaming from a dynamic configuration.
     */
    val hevcHfrDynamicStreamingBitrateCap: ConfigurationValue<Int> = newIntConfigValue(
        "playback_hevcHfrStreamingBitrateCap_dynamic", MAX_VIDEO_BITRATE_BPS, ConfigType.INTERNAL )

    /** The resolution cap for AVC HFR streaming. */
    val avcHfrStaticStreamingResolutionCap: String = newStringConfigValue(
        "playback_avcHfrStreamingResolutionCap_static", "ULTRA_HD", ConfigType.SERVER ).value

    /** The resolution cap for HEVC HFR streaming. */
    val hevcHfrStaticStreamingResolutionCap: String = newStringConfigValue(
        "playback_hevcHfrStreamingResolutionCap_static", "ULTRA_HD", ConfigType.SERVER ).value

    /**
     * The resolution cap for AVC HFR streaming from a dynamic configuration.
     */
    val avcHfrDynamicStreamingResolutionCap: ConfigurationValue<String> = newStringConfigValue(
        "playback_avcHfrStreamingResolutionCap_dynamic", "ULTRA_HD", ConfigType.INTERNAL )

    /**
     * The resolution cap for HEVC HFR streaming from a dynamic configuration.
     */
    val hevcHfrDynamicStreamingResolutionCap: ConfigurationValue<String> = newStringConfigValue(
        "playback_hevcHfrStreamingResolutionCap_dynamic", "ULTRA_HD", ConfigType.INTERNAL )

    /** Set to true to allow SD high frame rate (HFR) fallback. */
    val isSDHighFrameRateFallbackAllowed: Boolean = newBooleanConfigValue(
        "playback_isSDHighFrameRateFallbackAllowed", false, ConfigType.SERVER ).value

    /** Specifies whether or not to send all frame drop operational anomalies. */
    val shouldReportAllFrameDropAnomalies: Boolean = newBooleanConfigValue(
        "playback_shouldReportAllFrameDropAnomalies", true, ConfigType.SERVER ).value

    /** Specifies whether or not the player should automatically restart on HFR Performance Anomaly. */
    val isPlayerRestartOnHFRPerformanceAnomalyEnabled: Boolean = newBooleanConfigValue(
        "playback_isPlayerRestartOnHFRPerformanceAnomalyEnabled", true, ConfigType.SERVER ).value

    /** Specifies whether player should be restarted on HFR Dynamic Capping. */
    val shouldRestartPlayerOnHFRDynamicCapping: Boolean = newBooleanConfigValue(
        "playback_shouldRestartPlayerOnHFRDynamicCapping", true, ConfigType.SERVER ).value

    /** Use this config to set the HFR playback allowed state. */
    val isHFRPlaybackAllowedByPerfEvaluator: ConfigurationValue<Boolean> = newBooleanConfigValue(
        "playback_isHFRPlaybackAllowedByPerfEvaluator", true, ConfigType.INTERNAL )

    /** To keep a count of HFR to SFR i.e number of times we fall back from HFR to SFR. */
    val hfrFallbackCount: ConfigurationValue<Int> = newIntConfigValue(
        "playback_hfrFallbackCount", 0, ConfigType.INTERNAL )

    /** To keep the timestamp of the last time we executed HFR to SFR fallback. */
    val timeStampOfLastHFRFallbackInMillis: ConfigurationValue<Long> = newLongConfigValue(
        "playback_timeStampOfLastHFRFallbackInMillis",
        0L,
        ConfigType.INTERNAL )

    /** Maximum number of HFR fallbacks allowed before the device is block listed for HFR playback. */
    val maximumAllowedHFRFallbacksBeforeBlockListed: ConfigurationValue<Int> = newIntConfigValue(
        "playback_maximumAllowedHFRFallbacksBeforeBlockListed",
        3,
        ConfigType.SERVER )

    /** The back-off time interval for HFR fallbacks, see [hfrFallbackCount] and
     * [maximumAllowedHFRFallbacksBeforeBlockListed].
     */
    val hfrFallbackBackoffTimeInMillis: TimeConfigurationValue = newTimeConfigurationValue(
        "playback_hfrFallbackBackoffTimeInMillis",
        TimeSpan.fromHours( 24L ),
        TimeUnit.MILLISECONDS,
        ConfigType.SERVER )

    /**
     * Clear state value for the high frame rate quality configuration.
     */
    val clearStateConfig: String = newStringConfigValue(
        "highFrameRateQualityConfig_clearStateConfig", "TRY_0", ConfigType.SERVER ).value

    /**
     * Holds the current backup value for the Clear State functionality.
     */
    val clearStateInternalConfig: ConfigurationValue<String> = newStringConfigValue(
        "highFrameRateQualityConfig_clearStateInternalConfig", "NA", ConfigType.INTERNAL )

    /**
     * Flag that controls whether to apply bitrate capping on Amazon devices.
     */
    val shouldBitrateCapOnAmazonDevices: ConfigurationValue<Boolean> = newBooleanConfigValue(
        "highFrameRateQualityConfig_shouldBitrateCapOnAmazonDevices", false, ConfigType.SERVER )

    /** The max video bitrate in units of bits per second (bps). */
    const val MAX_VIDEO_BITRATE_BPS = 50_000_000
}
