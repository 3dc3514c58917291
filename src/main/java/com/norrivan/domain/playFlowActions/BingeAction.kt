package com.norrivan.domain.playFlowActions

import java.io.Serializable

/**
 * A button of the binge (next episode) notice.
 */
data class BingeAction(
    val id: String,
    val text: String,
    val continuationContext: String
) : Serializable
