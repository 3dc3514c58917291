/*
 * Exposes the MPC bitrate settings as one process-wide Kotlin object. Each setting is registered
 * once, when the object is first used, as a typed config value with a default under a key
 * beginning with playback_mpc_. Every overriding property reads its config value's value on each
 * access rather than caching it. Two reads of the same property can therefore differ if the
 * underlying value changes in between.
 */
package com.amazon.avod.content.dash.quality.heuristic.mpc

import com.amazon.avod.media.framework.config.MediaConfigBase

/**
 * The server configured [MPCHeuristicsConfigInterface]; heuristics configs override single values of it.
 */
object MpcHeuristicsConfig : MediaConfigBase(), MPCHeuristicsConfigInterface {
    /**
     * The perceptual quality variants below default to the same 4.3 and 1.0 as these two factors,
     * so turning on perceptual quality alone leaves these factor values unchanged until their own
     * keys are set.
     */
    private val rebufferingCostFactorValue = newFloatConfigValue("playback_mpc_rebufferingCostFactor", 4.3f)
    private val switchingCostFactorValue = newFloatConfigValue("playback_mpc_switchingCostFactor", 1.0f)
    private val lookAheadWindowSizeValue = newIntConfigValue("playback_mpc_lookAheadWindowSize", 5)
    /**
     * Milliseconds: the default 30000 is 30 seconds of buffer.
     */
    private val targetBufferDurationMsValue = newIntConfigValue("playback_mpc_targetBufferDurationMs", 30000)
    private val maxQualityLevelChangeValue = newIntConfigValue("playback_mpc_maxQualityLevelChange", 2)
    /**
     * The startup safety factor defaults lower than the steady one, 0.8 against 0.9.
     */
    private val estimatedBandwidthSafetyFactorValue = newFloatConfigValue("playback_mpc_estimatedBandwidthSafetyFactor", 0.9f)
    private val estimatedBandwidthSafetyFactorForStartupValue = newFloatConfigValue("playback_mpc_estimatedBandwidthSafetyFactorForStartup", 0.8f)
    /**
     * Milliseconds, with a default of 1000, that is one second.
     */
    private val unReviewTimeMsValue = newIntConfigValue("playback_mpc_unReviewTimeMs", 1000)
    private val startupBitratePercentValue = newFloatConfigValue("playback_mpc_startupBitratePercent", 0.5f)
    private val rebufferRecoveryBitratePercentValue = newFloatConfigValue("playback_mpc_rebufferRecoveryBitratePercent", 0.5f)
    /**
     * Every boolean switch here defaults to false, so each reads false unless its key is
     * configured otherwise.
     */
    private val useHistoricalBandwidthForStartupQualityValue = newBooleanConfigValue("playback_mpc_useHistoricalBandwidthForStartupQuality", false)
    private val shouldEnablePerceptualQualityValue = newBooleanConfigValue("playback_mpc_shouldEnablePerceptualQuality", false)
    private val targetPerceptualQualityScoreValue = newFloatConfigValue("playback_mpc_targetPerceptualQualityScore", 90.0f)
    private val switchingCostFactorForPerceptualQualityValue = newFloatConfigValue("playback_mpc_switchingCostFactorForPerceptualQuality", 1.0f)
    private val rebufferingCostFactorForPerceptualQualityValue = newFloatConfigValue("playback_mpc_rebufferingCostFactorForPerceptualQuality", 4.3f)
    private val shouldUseSymmetricalDeviationCostValue = newBooleanConfigValue("playback_mpc_shouldUseSymmetricalDeviationCost", false)
    private val shouldCalculateWithNoUtilityScoreValue = newBooleanConfigValue("playback_mpc_shouldCalculateWithNoUtilityScore", false)

    /**
     * Getters only unwrap their config values, and the Float, Int and Boolean types match the
     * newFloatConfigValue, newIntConfigValue and newBooleanConfigValue calls. No conversion
     * happens here, unlike HeuristicsOrchestratorConfig, which widens floats to doubles.
     */
    override val rebufferingCostFactor: Float
        get() = rebufferingCostFactorValue.value

    override val switchingCostFactor: Float
        get() = switchingCostFactorValue.value

    override val lookAheadWindowSize: Int
        get() = lookAheadWindowSizeValue.value

    override val targetBufferDurationMs: Int
        get() = targetBufferDurationMsValue.value

    override val maxQualityLevelChange: Int
        get() = maxQualityLevelChangeValue.value

    override val estimatedBandwidthSafetyFactor: Float
        get() = estimatedBandwidthSafetyFactorValue.value

    override val estimatedBandwidthSafetyFactorForStartup: Float
        get() = estimatedBandwidthSafetyFactorForStartupValue.value

    override val unReviewTimeMs: Int
        get() = unReviewTimeMsValue.value

    override val startupBitratePercent: Float
        get() = startupBitratePercentValue.value

    override val rebufferRecoveryBitratePercent: Float
        get() = rebufferRecoveryBitratePercentValue.value

    override val useHistoricalBandwidthForStartupQuality: Boolean
        get() = useHistoricalBandwidthForStartupQualityValue.value

    override val shouldEnablePerceptualQuality: Boolean
        get() = shouldEnablePerceptualQualityValue.value

    override val targetPerceptualQualityScore: Float
        get() = targetPerceptualQualityScoreValue.value

    override val switchingCostFactorForPerceptualQuality: Float
        get() = switchingCostFactorForPerceptualQualityValue.value

    override val rebufferingCostFactorForPerceptualQuality: Float
        get() = rebufferingCostFactorForPerceptualQualityValue.value

    override val shouldUseSymmetricalDeviationCost: Boolean
        get() = shouldUseSymmetricalDeviationCostValue.value

    override val shouldCalculateWithNoUtilityScore: Boolean
        get() = shouldCalculateWithNoUtilityScoreValue.value
}
