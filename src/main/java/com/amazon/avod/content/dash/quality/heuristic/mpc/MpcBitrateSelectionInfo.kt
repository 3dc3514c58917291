package com.amazon.avod.content.dash.quality.heuristic.mpc

/**
 * Holds a bitrate index along with its objective function value for MPC bitrate selection.
 */
data class MpcBitrateSelectionInfo(var bitrateIndex: Int, var objectiveValue: Double)
