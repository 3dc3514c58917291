/*
 * Builds an MPC heuristics configuration in which each setting is looked up under its own string
 * key through the inherited config reader, using debug, session and app-load value maps, with the
 * matching value from the wrapped mpcConfig passed as the fallback. Every property is an
 * initialized val, so each lookup runs once during construction, after the base class is set up.
 * Later changes to the wrapped config are not seen by this object.
 */
package com.amazon.avod.content.dash.quality.heuristic.mpc

import com.amazon.avod.dash.config.miyagi.HeuristicsConfigBase

/**
 * An implementation for [MPCHeuristicsConfigInterface] which implements
 * each MPC specific configs with remote config.
 *
 * This class implements the pattern where the remote configs should OVERRIDE application values.
 * Application values should be provided for ALL configs, but remote configs may change them.
 */
class FixedMPCHeuristicsConfig(private val debugValues: Map<String, String>,
                               private val sessionValues: Map<String, String>,
                               private val appLoadValues: Map<String, String>,
                               private val mpcConfig: MPCHeuristicsConfigInterface) :
        HeuristicsConfigBase(debugValues, sessionValues, appLoadValues), MPCHeuristicsConfigInterface {
    /**
     * The string key, not the property name, is what a remote or debug value must use. Renaming
     * the property leaves the lookup unchanged, but editing the key silently drops any overrides
     * stored under the old key.
     */
    override val rebufferingCostFactor: Float = getFloatConfigValue("mpc_rebufferingCostFactor",
            mpcConfig.rebufferingCostFactor)

    override val switchingCostFactor: Float = getFloatConfigValue("mpc_switchingCostFactor",
            mpcConfig.switchingCostFactor)

    override val lookAheadWindowSize: Int = getIntegerConfigValue("mpc_lookAheadWindowSize",
            mpcConfig.lookAheadWindowSize)

    override val targetBufferDurationMs: Int = getIntegerConfigValue("mpc_targetBufferDurationMs",
            mpcConfig.targetBufferDurationMs)

    override val maxQualityLevelChange: Int = getIntegerConfigValue("mpc_maxQualityLevelChange",
            mpcConfig.maxQualityLevelChange)

    /**
     * The key ends in V2 while the property and fallback do not. Overrides must be supplied under
     * the suffixed key to take effect.
     */
    override val estimatedBandwidthSafetyFactor: Float = getFloatConfigValue("mpc_estimatedBandwidthSafetyFactorV2",
            mpcConfig.estimatedBandwidthSafetyFactor)

    override val estimatedBandwidthSafetyFactorForStartup: Float = getFloatConfigValue("mpc_estimatedBandwidthSafetyFactorForStartupV2",
            mpcConfig.estimatedBandwidthSafetyFactorForStartup)

    override val unReviewTimeMs: Int = getIntegerConfigValue("mpc_unReviewTimeMs",
            mpcConfig.unReviewTimeMs)

    override val startupBitratePercent: Float = getFloatConfigValue("mpc_startupBitratePercent",
            mpcConfig.startupBitratePercent)

    override val rebufferRecoveryBitratePercent: Float = getFloatConfigValue("mpc_rebufferRecoveryBitratePercent",
            mpcConfig.rebufferRecoveryBitratePercent)

    /**
     * Boolean settings go through the boolean reader. How a string value is turned into true or
     * false is decided by the base class.
     */
    override val useHistoricalBandwidthForStartupQuality: Boolean = getBooleanConfigValue(
            "mpc_useHistoricalBandwidthForStartupQuality",
            mpcConfig.useHistoricalBandwidthForStartupQuality)

    override val shouldEnablePerceptualQuality: Boolean = getBooleanConfigValue(
            "mpc_shouldEnablePerceptualQuality",
            mpcConfig.shouldEnablePerceptualQuality)

    /**
     * This and the two perceptual cost factors below are the separate settings used for
     * perceptual-quality MPC, as described for shouldEnablePerceptualQuality in
     * MPCHeuristicsConfigInterface.
     */
    override val targetPerceptualQualityScore: Float = getFloatConfigValue(
            "mpc_targetPerceptualQualityScore",
            mpcConfig.targetPerceptualQualityScore)

    override val switchingCostFactorForPerceptualQuality: Float = getFloatConfigValue(
            "mpc_switchingCostFactorForPerceptualQuality",
            mpcConfig.switchingCostFactorForPerceptualQuality)

    override val rebufferingCostFactorForPerceptualQuality: Float = getFloatConfigValue(
            "mpc_rebufferingCostFactorForPerceptualQuality",
            mpcConfig.rebufferingCostFactorForPerceptualQuality)

    override val shouldUseSymmetricalDeviationCost: Boolean = getBooleanConfigValue(
            "mpc_shouldUseSymmetricalDeviationCost",
            mpcConfig.shouldUseSymmetricalDeviationCost)

    /**
     * This is the last setting. A new interface property needs its own key and fallback line here
     * for the class to compile.
     */
    override val shouldCalculateWithNoUtilityScore: Boolean = getBooleanConfigValue(
            "mpc_shouldCalculateWithNoUtilityScore",
            mpcConfig.shouldCalculateWithNoUtilityScore)
}
