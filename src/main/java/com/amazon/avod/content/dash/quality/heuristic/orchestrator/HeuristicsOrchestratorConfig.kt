/*
 * Registers the orchestrator settings once, in a process-wide object, under keys beginning with
 * playback_heuristicsOrchestrator_. The getters read the current config value on every access. Two
 * orchestrators, the original and V2, each have an enable switch and a use switch. The remaining
 * values are numeric tuning inputs, and most are stored as float config values and widened to
 * Double in their getters.
 */
package com.amazon.avod.content.dash.quality.heuristic.orchestrator

import com.amazon.avod.media.framework.config.MediaConfigBase

/**
 * The server configured [HeuristicsOrchestratorConfigInterface]; heuristics configs override single values of it.
 */
object HeuristicsOrchestratorConfig : MediaConfigBase(), HeuristicsOrchestratorConfigInterface {
    /**
     * All four enable and use switches, for both the original orchestrator and V2, default to
     * false, so each reads false unless its key is set.
     */
    private val shouldEnableHeuristicsOrchestratorValue = newBooleanConfigValue("playback_heuristicsOrchestrator_shouldEnableHeuristicsOrchestrator", false)
    private val shouldUseOrchestratorValue = newBooleanConfigValue("playback_heuristicsOrchestrator_shouldUseOrchestrator", false)
    /**
     * The three priority factors all default to 1.0, so with defaults, high, medium and low
     * priority players get the same factor.
     */
    private val playerBwFactorPriorityHighValue = newFloatConfigValue("playback_heuristicsOrchestrator_playerBwFactorPriorityHigh", 1.0f)
    private val playerBwFactorPriorityMediumValue = newFloatConfigValue("playback_heuristicsOrchestrator_playerBwFactorPriorityMedium", 1.0f)
    private val playerBwFactorPriorityLowValue = newFloatConfigValue("playback_heuristicsOrchestrator_playerBwFactorPriorityLow", 1.0f)
    private val shouldEnableHeuristicsOrchestratorV2Value = newBooleanConfigValue("playback_heuristicsOrchestrator_shouldEnableHeuristicsOrchestratorV2", false)
    private val shouldUseOrchestratorV2Value = newBooleanConfigValue("playback_heuristicsOrchestrator_shouldUseOrchestratorV2", false)
    /**
     * Stored as a float config value even though the interface exposes Double; the getter widens
     * it.
     */
    private val targetBufferSecondsValue = newFloatConfigValue("playback_heuristicsOrchestrator_targetBufferSeconds", 20.0f)
    private val bandwidthDiscountValue = newFloatConfigValue("playback_heuristicsOrchestrator_bandwidthDiscount", 0.9f)
    private val interactivityWeightValue = newFloatConfigValue("playback_heuristicsOrchestrator_interactivityWeight", 0.5f)
    /**
     * The only integer setting, which stays Int from config value to getter.
     */
    private val windowSizeValue = newIntConfigValue("playback_heuristicsOrchestrator_windowSize", 5)
    private val bufferCostWeightValue = newFloatConfigValue("playback_heuristicsOrchestrator_bufferCostWeight", 1.0f)
    private val switchingCostWeightValue = newFloatConfigValue("playback_heuristicsOrchestrator_switchingCostWeight", 1.0f)

    override val shouldEnableHeuristicsOrchestrator: Boolean
        get() = shouldEnableHeuristicsOrchestratorValue.value

    override val shouldUseOrchestrator: Boolean
        get() = shouldUseOrchestratorValue.value

    override val playerBwFactorPriorityHigh: Float
        get() = playerBwFactorPriorityHighValue.value

    override val playerBwFactorPriorityMedium: Float
        get() = playerBwFactorPriorityMediumValue.value

    override val playerBwFactorPriorityLow: Float
        get() = playerBwFactorPriorityLowValue.value

    override val shouldEnableHeuristicsOrchestratorV2: Boolean
        get() = shouldEnableHeuristicsOrchestratorV2Value.value

    override val shouldUseOrchestratorV2: Boolean
        get() = shouldUseOrchestratorV2Value.value

    /**
     * Widening a float keeps the float's binary value, not its decimal text. 20.0f becomes exactly
     * 20.0 and 0.5f stays 0.5, but the bandwidthDiscount default 0.9f becomes 0.8999999761581421.
     */
    override val targetBufferSeconds: Double
        get() = targetBufferSecondsValue.value.toDouble()

    override val bandwidthDiscount: Double
        get() = bandwidthDiscountValue.value.toDouble()

    override val interactivityWeight: Double
        get() = interactivityWeightValue.value.toDouble()

    override val windowSize: Int
        get() = windowSizeValue.value

    override val bufferCostWeight: Double
        get() = bufferCostWeightValue.value.toDouble()

    override val switchingCostWeight: Double
        get() = switchingCostWeightValue.value.toDouble()

}
