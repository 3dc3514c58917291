package com.amazon.avod.content.dash.quality.heuristic.orchestrator

/**
 * Settings of the heuristics orchestrators, which share the bandwidth between players by priority.
 */
interface HeuristicsOrchestratorConfigInterface {
    /** Whether the heuristics orchestrator is available. */
    val shouldEnableHeuristicsOrchestrator: Boolean

    /** Whether the heuristics orchestrator scales the bandwidth by player priority. */
    val shouldUseOrchestrator: Boolean

    /** The bandwidth factor of high priority players. */
    val playerBwFactorPriorityHigh: Float

    /** The bandwidth factor of medium priority players. */
    val playerBwFactorPriorityMedium: Float

    /** The bandwidth factor of low priority players. */
    val playerBwFactorPriorityLow: Float

    /** Whether the central (V2) heuristics orchestrator is available. */
    val shouldEnableHeuristicsOrchestratorV2: Boolean

    /** Whether the central (V2) heuristics orchestrator is used. */
    val shouldUseOrchestratorV2: Boolean

    /** The buffer the central orchestrator aims each player at, in seconds. */
    val targetBufferSeconds: Double

    /** The share of the estimated bandwidth the central orchestrator hands out. */
    val bandwidthDiscount: Double

    /** The weight of interactivity against buffer safety in the central orchestrator. */
    val interactivityWeight: Double

    /** How many bandwidth samples the central orchestrator looks at. */
    val windowSize: Int

    /** The weight of the buffer cost in the central orchestrator. */
    val bufferCostWeight: Double

    /** The weight of the switching cost in the central orchestrator. */
    val switchingCostWeight: Double

}
