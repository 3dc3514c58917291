/*
 * Supplies every QoeConfigInterface setting for QoE evaluation of CDNs, each from a named server
 * configuration entry with a built-in default. Each private value object pairs a "qoe_"-prefixed
 * key with its default, and each public property or function reads that object's value when
 * called. As a Kotlin object it is one shared instance, and the MediaConfigBase factory methods
 * create all value objects while it initializes.
 */
package com.amazon.avod.content.urlvending

import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.framework.config.MediaConfigBase
import java.util.concurrent.TimeUnit

/**
 * The server configured [QoeConfigInterface]; heuristics configs override single values of it.
 */
object QoeConfig : MediaConfigBase(), QoeConfigInterface {
    /**
     * All three switches default to false, so evaluation for live and VOD and CDN switching stay
     * off until the server sets them.
     */
    private val isQoeEvaluatorEnabledForLiveValue = newBooleanConfigValue("qoe_isQoeEvaluatorEnabledForLive", false)
    private val isQoeEvaluatorEnabledForVODValue = newBooleanConfigValue("qoe_isQoeEvaluatorEnabledForVOD", false)
    private val isQoeCdnSwitchingEnabledValue = newBooleanConfigValue("qoe_isQoeCdnSwitchingEnabled", false)
    /**
     * Averaging windows default to 10 samples for bandwidth and latency and 5 for manifest
     * latency.
     */
    private val numOfSamplesForAvgBandwidthValue = newIntConfigValue("qoe_numOfSamplesForAvgBandwidth", 10)
    private val numOfSamplesForAvgLatencyValue = newIntConfigValue("qoe_numOfSamplesForAvgLatency", 10)
    private val numOfSamplesForManifestAvgLatencyValue = newIntConfigValue("qoe_numOfSamplesForManifestAvgLatency", 5)
    /**
     * Every smoothing sample count below defaults to 5.
     */
    private val numOfSamplesForBandwidthChangeSmoothingValue = newIntConfigValue("qoe_numOfSamplesForBandwidthChangeSmoothing", 5)
    private val numOfSamplesForLatencyChangeSmoothingValue = newIntConfigValue("qoe_numOfSamplesForLatencyChangeSmoothing", 5)
    private val numOfSamplesForManifestLatencyChangeSmoothingValue = newIntConfigValue("qoe_numOfSamplesForManifestLatencyChangeSmoothing", 5)
    private val numOfSamplesForBitrateSmoothingValue = newIntConfigValue("qoe_numOfSamplesForBitrateSmoothing", 5)
    private val numOfSamplesForFrontBufferSizeSmoothingValue = newIntConfigValue("qoe_numOfSamplesForFrontBufferSizeSmoothing", 5)
    private val numOfSamplesForLatencySmoothingValue = newIntConfigValue("qoe_numOfSamplesForLatencySmoothing", 5)
    private val numOfSamplesForBandwidthSmoothingValue = newIntConfigValue("qoe_numOfSamplesForBandwidthSmoothing", 5)
    private val numOfSamplesForManifestLatencySmoothingValue = newIntConfigValue("qoe_numOfSamplesForManifestLatencySmoothing", 5)
    private val thresholdForCdnSwitchingValue = newFloatConfigValue("qoe_thresholdForCdnSwitching", 0.5f)
    /**
     * All ten weights default to 1.0, so every feature counts equally until the server overrides
     * one.
     */
    private val bitrateWeightValue = newFloatConfigValue("qoe_bitrateWeight", 1.0f)
    private val frontBufferSizeWeightValue = newFloatConfigValue("qoe_frontBufferSizeWeight", 1.0f)
    private val bandwidthChangeWeightValue = newFloatConfigValue("qoe_bandwidthChangeWeight", 1.0f)
    private val latencyChangeWeightValue = newFloatConfigValue("qoe_latencyChangeWeight", 1.0f)
    private val timeSpentBufferingWeightValue = newFloatConfigValue("qoe_timeSpentBufferingWeight", 1.0f)
    private val numOfBufferingEventWeightValue = newFloatConfigValue("qoe_numOfBufferingEventWeight", 1.0f)
    private val manifestLatencyChangeWeightValue = newFloatConfigValue("qoe_manifestLatencyChangeWeight", 1.0f)
    private val bandwidthWeightValue = newFloatConfigValue("qoe_bandwidthWeight", 1.0f)
    private val latencyWeightValue = newFloatConfigValue("qoe_latencyWeight", 1.0f)
    private val manifestLatencyWeightValue = newFloatConfigValue("qoe_manifestLatencyWeight", 1.0f)
    /**
     * Defaults are 10 samples before switching and a cap of 2 QoE-caused CDN switches per tracking
     * window.
     */
    private val numOfSamplesBeforeSwitchingValue = newIntConfigValue("qoe_numOfSamplesBeforeSwitching", 10)
    private val maxNumOfCdnSwitchesCausedByQoeWithinWindowValue = newIntConfigValue("qoe_maxNumOfCdnSwitchesCausedByQoeWithinWindow", 2)
    /**
     * QoE averaging and QoE change smoothing both default to 5 samples.
     */
    private val numOfSamplesForAvgQoeValue = newIntConfigValue("qoe_numOfSamplesForAvgQoe", 5)
    private val numOfSamplesForQoeChangeSmoothingValue = newIntConfigValue("qoe_numOfSamplesForQoeChangeSmoothing", 5)
    /**
     * Diagnostic event reporting defaults to off.
     */
    private val shouldReportQoeDiagnosticEventValue = newBooleanConfigValue("qoe_shouldReportQoeDiagnosticEvent", false)
    /**
     * Time setting read in minutes, matching the "Minutes" in its key, with a default of 5
     * minutes.
     */
    private val windowLengthForTrackingBufferingEvent = newTimeConfigurationValue(
        "qoe_windowLengthForTrackingBufferingEventMinutes", TimeSpan.fromMinutes(5.0), TimeUnit.MINUTES)
    /**
     * Enum setting: the class argument lets the stored name be mapped to a QoeModelType constant,
     * with MODEL_USING_NETWORK_FEATURES as the default.
     */
    private val qoeModelType = newEnumConfigValue(
        "qoe_modelType", QoeModelType.MODEL_USING_NETWORK_FEATURES, QoeModelType::class.java)
    /**
     * Defaults to 10 minutes, twice the buffering-event window, and is also read in minutes.
     */
    private val windowLengthForTrackingCdnSwitchesCausedByQoe = newTimeConfigurationValue(
        "qoe_windowLengthForTrackingCdnSwitchesCausedByQoeMinutes", TimeSpan.fromMinutes(10.0), TimeUnit.MINUTES)

    /**
     * Each override below has a getter that calls .value on every access instead of storing the
     * result, so this object keeps no copy of any setting.
     */
    override val isQoeEvaluatorEnabledForLive: Boolean
        get() = isQoeEvaluatorEnabledForLiveValue.value

    override val isQoeEvaluatorEnabledForVOD: Boolean
        get() = isQoeEvaluatorEnabledForVODValue.value

    override val isQoeCdnSwitchingEnabled: Boolean
        get() = isQoeCdnSwitchingEnabledValue.value

    /**
     * Integer sample counts are passed through unchanged. No range check is made here, so a zero
     * or negative server value reaches the caller as is.
     */
    override val numOfSamplesForAvgBandwidth: Int
        get() = numOfSamplesForAvgBandwidthValue.value

    override val numOfSamplesForAvgLatency: Int
        get() = numOfSamplesForAvgLatencyValue.value

    override val numOfSamplesForManifestAvgLatency: Int
        get() = numOfSamplesForManifestAvgLatencyValue.value

    override val numOfSamplesForBandwidthChangeSmoothing: Int
        get() = numOfSamplesForBandwidthChangeSmoothingValue.value

    override val numOfSamplesForLatencyChangeSmoothing: Int
        get() = numOfSamplesForLatencyChangeSmoothingValue.value

    override val numOfSamplesForManifestLatencyChangeSmoothing: Int
        get() = numOfSamplesForManifestLatencyChangeSmoothingValue.value

    override val numOfSamplesForBitrateSmoothing: Int
        get() = numOfSamplesForBitrateSmoothingValue.value

    override val numOfSamplesForFrontBufferSizeSmoothing: Int
        get() = numOfSamplesForFrontBufferSizeSmoothingValue.value

    override val numOfSamplesForLatencySmoothing: Int
        get() = numOfSamplesForLatencySmoothingValue.value

    override val numOfSamplesForBandwidthSmoothing: Int
        get() = numOfSamplesForBandwidthSmoothingValue.value

    override val numOfSamplesForManifestLatencySmoothing: Int
        get() = numOfSamplesForManifestLatencySmoothingValue.value

    /**
     * Float settings are likewise returned unchecked, so a negative weight or threshold from the
     * server is not clamped here.
     */
    override val thresholdForCdnSwitching: Float
        get() = thresholdForCdnSwitchingValue.value

    override val bitrateWeight: Float
        get() = bitrateWeightValue.value

    override val frontBufferSizeWeight: Float
        get() = frontBufferSizeWeightValue.value

    override val bandwidthChangeWeight: Float
        get() = bandwidthChangeWeightValue.value

    override val latencyChangeWeight: Float
        get() = latencyChangeWeightValue.value

    override val timeSpentBufferingWeight: Float
        get() = timeSpentBufferingWeightValue.value

    override val numOfBufferingEventWeight: Float
        get() = numOfBufferingEventWeightValue.value

    override val manifestLatencyChangeWeight: Float
        get() = manifestLatencyChangeWeightValue.value

    override val bandwidthWeight: Float
        get() = bandwidthWeightValue.value

    override val latencyWeight: Float
        get() = latencyWeightValue.value

    override val manifestLatencyWeight: Float
        get() = manifestLatencyWeightValue.value

    override val numOfSamplesBeforeSwitching: Int
        get() = numOfSamplesBeforeSwitchingValue.value

    /**
     * This cap pairs with getWindowLengthForTrackingCdnSwitchesCausedByQoe, which defaults to 10
     * minutes.
     */
    override val maxNumOfCdnSwitchesCausedByQoeWithinWindow: Int
        get() = maxNumOfCdnSwitchesCausedByQoeWithinWindowValue.value

    override val numOfSamplesForAvgQoe: Int
        get() = numOfSamplesForAvgQoeValue.value

    override val numOfSamplesForQoeChangeSmoothing: Int
        get() = numOfSamplesForQoeChangeSmoothingValue.value

    override val shouldReportQoeDiagnosticEvent: Boolean
        get() = shouldReportQoeDiagnosticEventValue.value

    /**
     * The two window settings and the model setting are functions rather than properties because
     * QoeConfigInterface declares them as functions.
     */
    override fun getWindowLengthForTrackingBufferingEvent(): TimeSpan = windowLengthForTrackingBufferingEvent.value

    /**
     * Returns the configured enum; the default applies when the server sets none.
     */
    override fun getQoeModelType(): QoeModelType = qoeModelType.value

    override fun getWindowLengthForTrackingCdnSwitchesCausedByQoe(): TimeSpan = windowLengthForTrackingCdnSwitchesCausedByQoe.value
}
