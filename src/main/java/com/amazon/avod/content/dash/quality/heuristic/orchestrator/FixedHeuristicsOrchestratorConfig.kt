/*
 * Builds a snapshot of the orchestrator settings. Each property is initialized in declaration
 * order during construction by looking up a key beginning with orchestrator_ through the
 * HeuristicsConfigBase getters, with the matching property of the passed config as the default.
 * The passed config's getters are called only here, never later. A config whose getters read live
 * values is therefore fixed at the values it had when this object was built. These keys differ
 * from the server keys, which start with playback_heuristicsOrchestrator_, so the two sets of keys
 * are configured independently.
 */
package com.amazon.avod.content.dash.quality.heuristic.orchestrator

import com.amazon.avod.dash.config.miyagi.HeuristicsConfigBase

/**
 * A [HeuristicsOrchestratorConfigInterface] whose values come from the heuristics settings maps, falling back to
 * the given config. Each value is read once, at construction.
 */
class FixedHeuristicsOrchestratorConfig(
        debugValues: Map<String, String>,
        sessionValues: Map<String, String>,
        appLoadValues: Map<String, String>,
        config: HeuristicsOrchestratorConfigInterface
) : HeuristicsConfigBase(debugValues, sessionValues, appLoadValues), HeuristicsOrchestratorConfigInterface {

    /**
     * The fallback argument is evaluated eagerly, so config's getter runs even when one of the
     * maps supplies the key.
     */
    override val shouldEnableHeuristicsOrchestrator: Boolean = getBooleanConfigValue("orchestrator_shouldEnableHeuristicsOrchestrator", config.shouldEnableHeuristicsOrchestrator)

    override val shouldUseOrchestrator: Boolean = getBooleanConfigValue("orchestrator_shouldUseOrchestrator", config.shouldUseOrchestrator)

    override val playerBwFactorPriorityHigh: Float = getFloatConfigValue("orchestrator_playerBwFactorPriorityHigh", config.playerBwFactorPriorityHigh)

    override val playerBwFactorPriorityMedium: Float = getFloatConfigValue("orchestrator_playerBwFactorPriorityMedium", config.playerBwFactorPriorityMedium)

    override val playerBwFactorPriorityLow: Float = getFloatConfigValue("orchestrator_playerBwFactorPriorityLow", config.playerBwFactorPriorityLow)

    override val shouldEnableHeuristicsOrchestratorV2: Boolean = getBooleanConfigValue("orchestrator_shouldEnableHeuristicsOrchestratorV2", config.shouldEnableHeuristicsOrchestratorV2)

    override val shouldUseOrchestratorV2: Boolean = getBooleanConfigValue("orchestrator_shouldUseOrchestratorV2", config.shouldUseOrchestratorV2)

    /**
     * Double settings take the config's double as their default. When that config is
     * HeuristicsOrchestratorConfig, the default is a float already widened to double, so 0.9f
     * arrives as 0.8999999761581421.
     */
    override val targetBufferSeconds: Double = getDoubleConfigValue("orchestrator_targetBufferSeconds", config.targetBufferSeconds)

    override val bandwidthDiscount: Double = getDoubleConfigValue("orchestrator_bandwidthDiscount", config.bandwidthDiscount)

    override val interactivityWeight: Double = getDoubleConfigValue("orchestrator_interactivityWeight", config.interactivityWeight)

    override val windowSize: Int = getIntegerConfigValue("orchestrator_windowSize", config.windowSize)

    override val bufferCostWeight: Double = getDoubleConfigValue("orchestrator_bufferCostWeight", config.bufferCostWeight)

    override val switchingCostWeight: Double = getDoubleConfigValue("orchestrator_switchingCostWeight", config.switchingCostWeight)

}
