/*
 * Scales the measured bandwidth by a priority-specific factor before handing the bitrate choice to
 * an MPC quality selector, so that lower-priority players choose lower bitrates on the same
 * network. The initialize method reads the factors and the treatment name from config, under a
 * lock, exactly once. After that, selectBitrate reads the factors on every call. A player that is
 * currently playing is always treated as high priority. When the orchestrator is switched off in
 * the config passed to selectBitrate, the raw bandwidth goes to the selector unchanged.
 */
package com.amazon.avod.content.dash.quality.heuristic.orchestrator

import com.amazon.avod.content.dash.quality.heuristic.HeuristicsPlaybackState
import com.amazon.avod.content.dash.quality.heuristic.mpc.HeuristicsContext
import com.amazon.avod.content.dash.quality.heuristic.mpc.MpcBitrateLadder
import com.amazon.avod.content.dash.quality.heuristic.mpc.MpcQualitySelector
import com.amazon.avod.util.PlayerDLog
import javax.inject.Singleton

/**
 * An implementation of [HeuristicsOrchestrator] which utilizes multiplicative factors (as part of estimated bandwidth)
 * to
 * differentiate downloading along different priorities.
 */
@Singleton
class HeuristicsOrchestratorImpl : HeuristicsOrchestrator {

    /**
     * Lock object used only by initialize; selectBitrate reads the factor fields without taking
     * it.
     */
    private val mutex = Any()

    /**
     * Defaults to a neutral factor of 1.0 until the orchestrator is initialized.
     */
    private var playerBwFactorPriorityHigh = DEFAULT_BANDWIDTH_FACTOR
    private var playerBwFactorPriorityMedium = DEFAULT_BANDWIDTH_FACTOR
    private var playerBwFactorPriorityLow = DEFAULT_BANDWIDTH_FACTOR
    /**
     * Makes initialize one-shot: after the first effective call, later configs and treatment names
     * are ignored.
     */
    private var isInitialized = false
    private var orcTreatmentName = "HeuristicsOrchestratorTreatmentNotFound"

    override fun initialize(
        heuristicsOrchestratorConfig: HeuristicsOrchestratorConfigInterface,
        heuristicTreatmentName: String
    ) {
        synchronized(mutex) {
            // A config with the orchestrator switched off leaves isInitialized false, so a later
            // call with it switched on can still initialize.
            if (!heuristicsOrchestratorConfig.shouldUseOrchestrator || isInitialized) {
                return
            }

            PlayerDLog.logf(
                "Initializing heuristics orchestrator with configs: ${heuristicsOrchestratorConfig.playerBwFactorPriorityLow}, ${heuristicsOrchestratorConfig.playerBwFactorPriorityMedium}, ${heuristicsOrchestratorConfig.playerBwFactorPriorityHigh} and treatment $heuristicTreatmentName"
            )

            playerBwFactorPriorityHigh = heuristicsOrchestratorConfig.playerBwFactorPriorityHigh
            playerBwFactorPriorityMedium = heuristicsOrchestratorConfig.playerBwFactorPriorityMedium
            playerBwFactorPriorityLow = heuristicsOrchestratorConfig.playerBwFactorPriorityLow

            isInitialized = true
            // A treatment such as "a~b~c" yields "b~c", because only the first separator splits
            // it.
            orcTreatmentName = extractOrchestratorTreatmentName(heuristicTreatmentName)
        }
    }

    override fun selectBitrate(
        initialPlayerPriority: PlayerPriority,
        mpcQualitySelector: MpcQualitySelector,
        heuristicsContext: HeuristicsContext,
        avgBandwidthBytesPerSecond: Double,
        currentBufferDurationMs: Int,
        mpcBitrateLadder: MpcBitrateLadder,
        maxAvailableBufferDurationMs: Int,
        fragmentDurationTimeMs: Int,
        heuristicsOrchestratorConfig: HeuristicsOrchestratorConfigInterface
    ): Int {
        // The playback state can raise the priority to HIGH whatever priority the caller passed
        // in.
        val updatedPlayerPriority = getUpdatedPlayerPriority(
            initialPlayerPriority,
            heuristicsContext
        )
        // Bypass path: the selector gets the unscaled average bandwidth, and the priority and
        // factors play no part.
        if (!heuristicsOrchestratorConfig.shouldUseOrchestrator) {
            return mpcQualitySelector.selectBitrate(
                heuristicsContext,
                avgBandwidthBytesPerSecond,
                currentBufferDurationMs,
                mpcBitrateLadder,
                maxAvailableBufferDurationMs,
                fragmentDurationTimeMs
            )
        }

        val bandwidthFactor = when (updatedPlayerPriority) {
            PlayerPriority.HIGH -> playerBwFactorPriorityHigh
            PlayerPriority.MEDIUM -> playerBwFactorPriorityMedium
            PlayerPriority.LOW -> playerBwFactorPriorityLow
        }

        // For example, 2,000,000 bytes/s with a LOW factor of 0.5 gives 1,000,000 bytes/s to the
        // selector; before initialize, every factor is 1.0, so the value is unchanged.
        val multipliedBwValue = avgBandwidthBytesPerSecond * bandwidthFactor

        return mpcQualitySelector.selectBitrate(
            heuristicsContext,
            multipliedBwValue,
            currentBufferDurationMs,
            mpcBitrateLadder,
            maxAvailableBufferDurationMs,
            fragmentDurationTimeMs
        )
    }

    /**
     * A player that is currently playing always gets high priority.
     */
    private fun getUpdatedPlayerPriority(
        playerPriority: PlayerPriority,
        heuristicsContext: HeuristicsContext
    ): PlayerPriority {
        return when {
            heuristicsContext.playbackState == HeuristicsPlaybackState.Playing -> PlayerPriority.HIGH
            else -> playerPriority
        }
    }

    override val orchestratorTreatmentName: String
        get() = orcTreatmentName

    /**
     * Returns the text after the first "~", or MALFORMED_ORCHESTRATOR_TREATMENT when there is no
     * "~"; "x~" gives an empty string.
     */
    fun extractOrchestratorTreatmentName(heuristicsTreatmentName: String): String =
        if (heuristicsTreatmentName.contains(ORCHESTRATOR_TREATMENT_SEPARATOR)) {
            heuristicsTreatmentName.substringAfter(ORCHESTRATOR_TREATMENT_SEPARATOR)
        } else {
            MALFORMED_ORCHESTRATOR_TREATMENT
        }

    companion object {

        private const val DEFAULT_BANDWIDTH_FACTOR = 1.0f

        const val ORCHESTRATOR_TREATMENT_SEPARATOR = "~"

        const val MALFORMED_ORCHESTRATOR_TREATMENT = "MalformedOrchestratorTreatment"

        /**
         * Created eagerly as a plain object, so its state is separate from any other instance
         * constructed directly.
         */
        val instance: HeuristicsOrchestratorImpl = HeuristicsOrchestratorImpl()
    }
}
