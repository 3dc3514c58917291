/*
 * Declares the read-only settings a QoE evaluator of CDNs needs: on/off switches, sample counts
 * for averaging and smoothing each feature, per-feature weights, switching limits and two time
 * windows. QoeConfig implements it with server values and defaults, and code written against this
 * interface can take another implementation instead.
 */
package com.amazon.avod.content.urlvending

import com.amazon.avod.media.TimeSpan

/**
 * Settings of the QoE evaluation of CDNs: the sample counts of the averaged and smoothed features, the weight of
 * each feature in the QoE, and when a poor QoE switches the CDN.
 */
interface QoeConfigInterface {
    /** Whether the QoE evaluator runs for live playback. */
    val isQoeEvaluatorEnabledForLive: Boolean

    /** Whether the QoE evaluator runs for VOD playback. */
    val isQoeEvaluatorEnabledForVOD: Boolean

    /** Whether a poor QoE switches the CDN. */
    val isQoeCdnSwitchingEnabled: Boolean

    /**
     * Averaging sample counts; QoeConfig defaults them to 10, 10 and 5 for these three.
     */
    val numOfSamplesForAvgBandwidth: Int

    val numOfSamplesForAvgLatency: Int

    val numOfSamplesForManifestAvgLatency: Int

    /**
     * Change-smoothing sample counts for bandwidth, latency and manifest latency, each 5 in
     * QoeConfig.
     */
    val numOfSamplesForBandwidthChangeSmoothing: Int

    val numOfSamplesForLatencyChangeSmoothing: Int

    val numOfSamplesForManifestLatencyChangeSmoothing: Int

    /**
     * Plain smoothing sample counts, one per feature, each 5 in QoeConfig.
     */
    val numOfSamplesForBitrateSmoothing: Int

    val numOfSamplesForFrontBufferSizeSmoothing: Int

    val numOfSamplesForLatencySmoothing: Int

    val numOfSamplesForBandwidthSmoothing: Int

    val numOfSamplesForManifestLatencySmoothing: Int

    /** The QoE below which the CDN is switched. */
    val thresholdForCdnSwitching: Float

    /**
     * Ten feature weights, each 1.0 in QoeConfig.
     */
    val bitrateWeight: Float

    val frontBufferSizeWeight: Float

    val bandwidthChangeWeight: Float

    val latencyChangeWeight: Float

    val timeSpentBufferingWeight: Float

    val numOfBufferingEventWeight: Float

    val manifestLatencyChangeWeight: Float

    val bandwidthWeight: Float

    val latencyWeight: Float

    val manifestLatencyWeight: Float

    /** How many QoE samples are taken before a switch is considered. */
    val numOfSamplesBeforeSwitching: Int

    /** The most CDN switches a poor QoE may cause within the tracking window. */
    val maxNumOfCdnSwitchesCausedByQoeWithinWindow: Int

    /**
     * QoE averaging and QoE change-smoothing sample counts, 5 each in QoeConfig.
     */
    val numOfSamplesForAvgQoe: Int

    val numOfSamplesForQoeChangeSmoothing: Int

    /** Whether QoE diagnostic events are reported. */
    val shouldReportQoeDiagnosticEvent: Boolean

    /** The window in which buffering events count towards the QoE. */
    fun getWindowLengthForTrackingBufferingEvent(): TimeSpan

    /** The model the QoE is computed with. */
    fun getQoeModelType(): QoeModelType

    /** The window in which CDN switches caused by a poor QoE are counted. */
    fun getWindowLengthForTrackingCdnSwitchesCausedByQoe(): TimeSpan
}
