package com.amazon.avod.content.dash.quality.heuristic.mpc

/**
 * FixedMPCHeuristicsConfig reads each value under "mpc_" plus the property name, except the two
 * bandwidth safety factors, whose keys end in V2.
 */
interface MPCHeuristicsConfigInterface {
    // Hyperparameter for the cost of rebuffering
    val rebufferingCostFactor: Float

    // Hyperparameter for the cost of quality switches
    val switchingCostFactor: Float

    // Number of fragments to predict (in advance of where we are currently at)
    val lookAheadWindowSize: Int

    // Target buffer duration (ms) -
    // MPC should select best bitrate to keep buffer under this size
    val targetBufferDurationMs: Int

    // Max steps of quality level change (increase/decrease)
    val maxQualityLevelChange: Int

    // Safety factor to apply to estimated bandwidth (thus it is more conservative)
    val estimatedBandwidthSafetyFactor: Float

    // Safety factor to apply to estimated bandwidth for startup quality selection
    val estimatedBandwidthSafetyFactorForStartup: Float

    /**
     * Number of ms that we don't review before we start doing re-checks.
     */
    val unReviewTimeMs: Int

    // Percent of the estimated sustainable bitrate to use at startup.
    // eg (estimatedBandwidthBps * startupBitratePercent)
    val startupBitratePercent: Float

    // Same thing as startupBitratePercent but to be used to calculate quality
    // during rebuffer recovery
    val rebufferRecoveryBitratePercent: Float

    // If true, uses historical bandwidth to determine starting quality.
    // If false, uses the bandwidth estimate to determine starting quality.
    val useHistoricalBandwidthForStartupQuality: Boolean

    // The flag used to enable perceptual quality improvement in MPC
    // If the config is enabled, then select the quality which has a perceptual score closest to the given target
    // keep in mind that perceptual based MPC uses a different set of hyper parameters
    val shouldEnablePerceptualQuality: Boolean

    // Target perceptual quality score
    val targetPerceptualQualityScore: Float

    // The switching cost factor that is used with the perceptual quality
    val switchingCostFactorForPerceptualQuality: Float

    // The rebuffer cost factor that is used with the perceptual quality
    val rebufferingCostFactorForPerceptualQuality: Float

    // The flag used to enable/disable using the symmetrical configuration for deviation cost in MPC.
    // The purpose it is to give the same penalty to distance to the target from above and below
    val shouldUseSymmetricalDeviationCost: Boolean

    // The flag used to enable/disable to calculate solution using no utility version.
    val shouldCalculateWithNoUtilityScore: Boolean
}
