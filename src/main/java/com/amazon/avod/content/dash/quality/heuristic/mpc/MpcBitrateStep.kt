package com.amazon.avod.content.dash.quality.heuristic.mpc

/**
 * Holds the MPC value of a bitrate together with its fragment size; steps are ordered by MPC value.
 */
data class MpcBitrateStep(var mpcIndex: Int, var mpcValue: Double, var fragmentSizeBytes: Double)
    : Comparable<MpcBitrateStep> {
    /**
     * Ranks by mpcValue only; index and size are ignored, so ties return 0.
     */
    override fun compareTo(other: MpcBitrateStep): Int {
        return mpcValue.compareTo(other.mpcValue)
    }
}
