/*
 * Connects one player's heuristics to a shared CentralHeuristicsOrchestrator. Enable, disable and
 * download callbacks run the AbstractHeuristics handling first and then report this instance to
 * the orchestrator. The instance is registered while enabled and unregistered when disabled.
 */
package com.amazon.avod.content.dash.quality.heuristic.rover

import com.amazon.avod.content.dash.quality.heuristic.AbstractHeuristics
import com.amazon.avod.content.dash.quality.heuristic.DownloadStatus
import com.amazon.avod.content.dash.quality.heuristic.HeuristicAlgorithm
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsConfig

class MultiplayerHeuristics(
    config: HeuristicsConfig,
    private val orchestrator: CentralHeuristicsOrchestrator
) : AbstractHeuristics(config) {
    /**
     * Runs for each new instance, passing this config's orchestrator settings to the shared
     * orchestrator.
     */
    init {
        orchestrator.initialize(config.heuristicsOrchestratorConfig)
    }

    override fun getVersionInfo(): Float = 1.0f

    override fun getAlgorithm(): HeuristicAlgorithm {
        return HeuristicAlgorithm.MULTIPLAYER
    }

    override fun onHeuristicsEnabled() {
        super.onHeuristicsEnabled()
        orchestrator.registerHeuristics(this)
    }

    override fun onHeuristicsDisabled() {
        super.onHeuristicsDisabled()
        orchestrator.unregisterHeuristics(this)
    }

    /**
     * Readiness is reported to the orchestrator only; the base implementation is not called.
     */
    override fun onHeuristicsReady() {
        orchestrator.onHeuristicsReady(this)
    }

    override fun onDownloadSuccess(sizeMB: Double, seconds: Double, latencyMs: Double) {
        super.onDownloadSuccess(sizeMB, seconds, latencyMs)
        // Latency stays with the base class; the orchestrator receives only size and duration.
        orchestrator.onDownloadSuccess(this, sizeMB, seconds)
    }

    override fun onDownloadFailure(downloadStatus: DownloadStatus) {
        super.onDownloadFailure(downloadStatus)
        orchestrator.onDownloadFailure(this, downloadStatus)
    }
}
