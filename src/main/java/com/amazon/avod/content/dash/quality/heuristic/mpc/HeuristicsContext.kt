package com.amazon.avod.content.dash.quality.heuristic.mpc

import com.amazon.avod.content.dash.quality.heuristic.HeuristicsPlaybackState
import com.amazon.avod.media.framework.network.NetworkHistory

/**
 * Parameters that effect heuristics algorithm
 */
data class HeuristicsContext(
        // Current playback state
        var playbackState: HeuristicsPlaybackState,
        // Historical and estimated network throughput data
        var networkHistory: NetworkHistory?)
