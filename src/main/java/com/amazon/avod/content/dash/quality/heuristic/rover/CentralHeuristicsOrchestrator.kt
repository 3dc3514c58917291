package com.amazon.avod.content.dash.quality.heuristic.rover

import com.amazon.avod.content.dash.quality.heuristic.DownloadStatus
import com.amazon.avod.content.dash.quality.heuristic.orchestrator.HeuristicsOrchestratorConfigInterface
import com.amazon.video.sdk.heuristics.ContentItem

/**
 * In AbstractCentralHeuristicsOrchestrator, every method except initialize returns immediately
 * until a config with both V2 flags on has been applied. A call to initialize with either flag off
 * leaves it uninitialized, so a later call can still succeed. Download sizes are megabytes and
 * durations are seconds. Samples become Mbps, and a cancelled failure keeps the bandwidth history.
 */
interface CentralHeuristicsOrchestrator {
    /**
     * Provide configuration for the orchestrator
     *
     * First call for this method will initialize orchestrator, later calls have no effect.
     *
     * This method is thread safe
     *
     * @param config HeuristicsOrchestratorConfigInterface
     */
    fun initialize(config: HeuristicsOrchestratorConfigInterface)

    /**
     * Register Core heuristics to orchestrator
     *
     * This method is thread safe
     *
     * @param heuristics MultiplayerHeuristics
     */
    fun registerHeuristics(heuristics: MultiplayerHeuristics)

    /**
     * Unregister Core heuristics from orchestrator
     *
     * This method is thread safe
     *
     * @param heuristics MultiplayerHeuristics
     */
    fun unregisterHeuristics(heuristics: MultiplayerHeuristics)

    /**
     * Pass updated video list to orchestrator
     *
     * This method is thread safe
     *
     * @param contentItems List<[ContentItem]>
     */
    fun onVideoListUpdate(contentItems: List<ContentItem>)

    /**
     * Notify orchestrator that heuristics is Ready to start download
     *
     * This method is thread safe
     *
     * @param heuristics MultiplayerHeuristics
     */
    fun onHeuristicsReady(heuristics: MultiplayerHeuristics)

    /**
     * Notify orchestrator that heuristics has downloaded data successfully
     *
     * This method is thread safe
     *
     * @param heuristics MultiplayerHeuristics
     * @param sizeMB data size
     * @param seconds download duration
     */
    fun onDownloadSuccess(
        heuristics: MultiplayerHeuristics,
        sizeMB: Double,
        seconds: Double
    )

    /**
     * Notify orchestrator that heuristics failed to download data
     *
     * This method is thread safe
     *
     * @param heuristics MultiplayerHeuristics
     * @param downloadStatus DownloadStatus
     */
    fun onDownloadFailure(
        heuristics: MultiplayerHeuristics,
        downloadStatus: DownloadStatus
    )
}
