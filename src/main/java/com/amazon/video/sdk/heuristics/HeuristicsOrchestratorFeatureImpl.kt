/*
 * Hands each content list update, unchanged, to DefaultCentralHeuristicsOrchestrator.
 */
package com.amazon.video.sdk.heuristics

import com.amazon.avod.content.dash.quality.heuristic.rover.DefaultCentralHeuristicsOrchestrator

class HeuristicsOrchestratorFeatureImpl : HeuristicsOrchestratorFeature {
    /**
     * This is a reference to one shared object, not a new instance, so every feature instance
     * feeds the same orchestrator.
     */
    val heuristicsOrchestrator = DefaultCentralHeuristicsOrchestrator
    override fun updateHeuristicsPriorities(heuristicsPriorities: List<ContentItem>) {
        heuristicsOrchestrator.onVideoListUpdate(heuristicsPriorities)
    }
}
