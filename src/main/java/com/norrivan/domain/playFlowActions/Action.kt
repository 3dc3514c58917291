package com.norrivan.domain.playFlowActions

import java.io.Serializable

/**
 * A button of a server notice: its label and the context sent back when it is chosen.
 */
data class Action(
    val continuationContext: String = "",
    val text: String = ""
) : Serializable
