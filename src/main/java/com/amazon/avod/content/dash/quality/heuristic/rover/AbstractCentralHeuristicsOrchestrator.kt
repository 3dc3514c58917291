/*
 * Holds the shared state that decides which registered heuristics download next. That state is the
 * content list order, the heuristics registered per title, the set with a download in flight, and
 * a bandwidth estimate in Mbps. Every public entry point is synchronized and returns early until a
 * config enabling orchestrator V2 has been applied. Subclasses pick work with
 * getNextHeuristicsIdAndFragmentId and startDownload. They are told through onOrchestratorReady
 * once a list update or a ready notice finds no download in flight. Download results feed the
 * bandwidth estimator, and failures that are not cancellations reset it.
 */
package com.amazon.avod.content.dash.quality.heuristic.rover

import com.amazon.avod.content.dash.quality.heuristic.DownloadStatus
import com.amazon.avod.content.dash.quality.heuristic.orchestrator.HeuristicsOrchestratorConfigInterface
import com.amazon.avod.content.dash.quality.heuristic.util.MovingEstimator
import com.amazon.avod.media.framework.MediaSystemSharedDependencies
import com.amazon.avod.throughput.BandwidthStats
import com.amazon.avod.util.PlayerDLog
import com.amazon.video.sdk.heuristics.ContentItem

abstract class AbstractCentralHeuristicsOrchestrator : CentralHeuristicsOrchestrator {
    /**
     * Stays uninitialized until an enabling config arrives; isDisabled relies on that and reads it
     * without a lock.
     */
    @Volatile protected lateinit var config: HeuristicsOrchestratorConfigInterface
    /**
     * Index i matches the i-th title in contentItems; null marks a title with no registered
     * heuristics.
     */
    internal var heuristicsList: List<MultiplayerHeuristics?> = emptyList()
    internal var bandwidthEstimatorMbps = MovingEstimator(ESTIMATOR_WINDOW_SIZE)
    internal var contentItems: List<ContentItem> = emptyList()

    /**
     * Keyed by titleId, so registering a second heuristics for the same title replaces the first.
     */
    internal val registeredHeuristics = mutableMapOf<String, MultiplayerHeuristics>()
    /**
     * Filled only by startDownload and emptied on success, failure or unregister; empty means the
     * orchestrator is idle.
     */
    internal val busyHeuristics = mutableSetOf<MultiplayerHeuristics>()

    @Synchronized
    override fun initialize(config: HeuristicsOrchestratorConfigInterface) {
        val bandwidthStats = MediaSystemSharedDependencies.getInstance().bandwidthStats
        initialize(config, bandwidthStats)
    }

    /**
     * Applies the config only once, and only when orchestrator V2 is enabled and in use.
     */
    @Synchronized
    internal fun initialize(
        config: HeuristicsOrchestratorConfigInterface,
        bandwidthStats: BandwidthStats
    ) {
        // Once config is set it never changes; a config with either V2 flag off is ignored without
        // being stored.
        if (::config.isInitialized ||
            !config.shouldEnableHeuristicsOrchestratorV2 ||
            !config.shouldUseOrchestratorV2
        ) {
            return
        }
        this.config = config
        PlayerDLog.devf(
            "[Heuristics] Initializing intelligent heuristics orchestrator with configs: " +
                "shouldEnableHeuristicsOrchestratorV2=${config.shouldEnableHeuristicsOrchestratorV2}, " +
                "shouldUseOrchestratorV2=${config.shouldUseOrchestratorV2}, " +
                "targetBufferSeconds=${config.targetBufferSeconds}, " +
                "bandwidthDiscount=${config.bandwidthDiscount}, " +
                "interactivityWeight=${config.interactivityWeight}, " +
                "windowSize=${config.windowSize}, " +
                "bufferCostWeight=${config.bufferCostWeight}, " +
                "switchingCostWeight=${config.switchingCostWeight}"
        )
        addInitialBandwidthEstimatorSample(bandwidthStats)
    }

    @Synchronized
    internal fun addInitialBandwidthEstimatorSample(bandwidthStats: BandwidthStats) {
        // Seeds only an empty estimator: 8,000,000 bps becomes 8.0 Mbps, and a zero or negative
        // average adds nothing.
        if (bandwidthEstimatorMbps.isEmpty()) {
            (bandwidthStats.avgBandwidthBps / 1_000_000.0)
                .takeIf { it > 0.0 }
                ?.also { avgEstimateMbps ->
                    PlayerDLog.logf(
                        "[Heuristics] Adding sample to bw estimator of $avgEstimateMbps Mbps"
                    )
                    bandwidthEstimatorMbps.add(avgEstimateMbps)
                }
        }
    }

    @Synchronized
    override fun registerHeuristics(heuristics: MultiplayerHeuristics) {
        // Before initialization, registrations are dropped rather than queued.
        if (isDisabled()) return

        registeredHeuristics[heuristics.titleId] = heuristics
        updateHeuristicsList()
    }

    @Synchronized
    override fun unregisterHeuristics(heuristics: MultiplayerHeuristics) {
        if (isDisabled()) return

        busyHeuristics.remove(heuristics)
        // Identity check, so unregistering a heuristics that was already replaced for its title
        // does not remove the newer one.
        if (registeredHeuristics[heuristics.titleId] === heuristics) {
            registeredHeuristics.remove(heuristics.titleId)
        }
        updateHeuristicsList()
    }

    @Synchronized
    override fun onVideoListUpdate(contentItems: List<ContentItem>) {
        if (isDisabled()) return

        val currentTitleIds = extractTitleIds(contentItems).distinct()
        // The same ids in the same order mean no change; a reordering counts as an update and
        // rebuilds the list.
        if (titleIds == currentTitleIds) return

        this.contentItems = contentItems

        updateHeuristicsList()
        // If downloads are still in flight, readiness waits until onHeuristicsReady finds the busy
        // set empty.
        if (allHeuristicsIdle()) {
            onOrchestratorReady()
        }
    }

    @Synchronized
    override fun onHeuristicsReady(heuristics: MultiplayerHeuristics) {
        if (isDisabled()) return

        if (allHeuristicsIdle()) {
            onOrchestratorReady()
        }
    }

    @Synchronized
    override fun onDownloadSuccess(
        heuristics: MultiplayerHeuristics,
        sizeMB: Double,
        seconds: Double
    ) {
        if (isDisabled()) return

        busyHeuristics.remove(heuristics)
        // Skips non-positive values, which avoids dividing by zero; 2 MB in 0.5 s adds 2 × 8 / 0.5
        // = 32 Mbps.
        if (sizeMB > 0 && seconds > 0) {
            bandwidthEstimatorMbps.add(sizeMB * 8.0 / seconds)
        }
    }

    @Synchronized
    override fun onDownloadFailure(
        heuristics: MultiplayerHeuristics,
        downloadStatus: DownloadStatus
    ) {
        if (isDisabled()) return

        busyHeuristics.remove(heuristics)
        // Cancellation says nothing about the network, so only other failures discard the
        // collected samples.
        if (downloadStatus != DownloadStatus.Cancelled) {
            bandwidthEstimatorMbps.clear()
        }
    }

    fun isDisabled() = !::config.isInitialized || !config.shouldEnableHeuristicsOrchestratorV2 || !config.shouldUseOrchestratorV2

    /**
     * Scans in content list order and returns the first index with a non-negative next fragment,
     * or (-1, -1) when none has work.
     */
    protected fun getNextHeuristicsIdAndFragmentId(): Pair<Int, Int> {
        for (i in heuristicsList.indices) {
            val heuristics = heuristicsList[i] ?: continue
            val fragmentId = heuristics.nextFragmentId
            if (fragmentId < 0) continue
            return i to fragmentId
        }
        return -1 to -1
    }

    protected fun startDownload(
        heuristics: MultiplayerHeuristics,
        fragmentId: Int,
        bitrateId: Int
    ): Boolean {
        // The heuristics becomes busy only if it accepted the download.
        if (!heuristics.startDownload(fragmentId, bitrateId)) return false

        busyHeuristics.add(heuristics)
        return true
    }

    // Keeps gaps for unregistered titles, but drops trailing ones
    private fun updateHeuristicsList() {
        // With titles [A, B, C] and only A and C registered, the list becomes [hA, null, hC]; with
        // only A registered it becomes [hA].
        heuristicsList = titleIds.map { registeredHeuristics[it] }
            .dropLastWhile { it == null }
    }

    private fun allHeuristicsIdle() = busyHeuristics.isEmpty()

    protected abstract fun onOrchestratorReady()

    private fun isFirstHeuristicsRegistered() =
        titleIds.isNotEmpty() && registeredHeuristics[titleIds[0]] != null

    private fun extractTitleIds(contentItems: List<ContentItem>) = contentItems.map { it.titleId }

    /**
     * Recomputed from contentItems on every access.
     */
    private val titleIds get() = extractTitleIds(contentItems)

    companion object {
        private const val ESTIMATOR_WINDOW_SIZE = 4
    }
}
