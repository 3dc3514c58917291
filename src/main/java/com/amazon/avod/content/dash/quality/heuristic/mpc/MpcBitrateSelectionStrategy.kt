/*
 * Names the two selectable strategies for MPC bitrate selection.
 */
package com.amazon.avod.content.dash.quality.heuristic.mpc

enum class MpcBitrateSelectionStrategy {
    BITRATE,
    PERCEPTUAL_QUALITY
}
