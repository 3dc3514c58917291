/*
 * Serializable audio or subtitle track description whose label and language both default to empty.
 */
package com.norrivan.domain.playFlowActions

import java.io.Serializable

data class PlayerTrack(
    val label: String = "",
    val language: String = ""
) : Serializable
