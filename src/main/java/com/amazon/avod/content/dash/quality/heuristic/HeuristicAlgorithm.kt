/*
 * Lists the selectable quality heuristic algorithms and turns a configured name into one of them,
 * with a default chosen by stream type.
 */
package com.amazon.avod.content.dash.quality.heuristic

import com.amazon.avod.util.PlayerDLog

enum class HeuristicAlgorithm {
    MAGNITUDE, SHORT_BUFFER, LEGACY_SBH, BOLA_V1, MPC, MULTIPLAYER;

    companion object {

        /**
         * Helper to map from a string to an enum.
         */
        fun lookupHeuristicAlgorithm(algorithm: String?, isLiveStream: Boolean): HeuristicAlgorithm = algorithm?.let {
            try {
                valueOf(algorithm)
            } catch (e: Throwable) {
                PlayerDLog.warnf("Unable to map $algorithm string to HeuristicAlgorithm enum, returning default")
                // A null here falls through to the elvis default, so an unmatched name such as
                // "bola_v1" yields SHORT_BUFFER for live streams and MAGNITUDE otherwise.
                null
            }
        } ?: if (isLiveStream) SHORT_BUFFER else MAGNITUDE
    }
}
