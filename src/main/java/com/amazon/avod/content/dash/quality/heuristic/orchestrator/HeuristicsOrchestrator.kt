package com.amazon.avod.content.dash.quality.heuristic.orchestrator

import com.amazon.avod.content.dash.quality.heuristic.mpc.HeuristicsContext
import com.amazon.avod.content.dash.quality.heuristic.mpc.MpcBitrateLadder
import com.amazon.avod.content.dash.quality.heuristic.mpc.MpcQualitySelector

/**
 * Shares the bandwidth between the players of a device by their priority: each player's bitrate is selected from
 * its share of the estimated bandwidth.
 */
interface HeuristicsOrchestrator {

    /** The orchestrator treatment taken from the heuristics treatment name given to [initialize]. */
    val orchestratorTreatmentName: String

    /**
     * Applies the config of the orchestrator for the given heuristics treatment.
     */
    fun initialize(heuristicsOrchestratorConfig: HeuristicsOrchestratorConfigInterface, heuristicTreatmentName: String)

    /**
     * Selects the bitrate of the next fragment of a player of the given priority.
     *
     * @return The selected bitrate.
     */
    fun selectBitrate(
        initialPlayerPriority: PlayerPriority,
        mpcQualitySelector: MpcQualitySelector,
        heuristicsContext: HeuristicsContext,
        avgBandwidthBytesPerSecond: Double,
        currentBufferDurationMs: Int,
        mpcBitrateLadder: MpcBitrateLadder,
        maxAvailableBufferDurationMs: Int,
        fragmentDurationTimeMs: Int,
        heuristicsOrchestratorConfig: HeuristicsOrchestratorConfigInterface
    ): Int
}
