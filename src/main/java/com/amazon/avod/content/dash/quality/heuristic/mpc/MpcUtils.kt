package com.amazon.avod.content.dash.quality.heuristic.mpc

/**
 * Small helpers shared by the MPC heuristics.
 */
object MpcUtils {
    /**
     * Limits value to the range [min, max].
     */
    fun clamp(value: Int, min: Int, max: Int): Int = value.coerceIn(min, max)
}
