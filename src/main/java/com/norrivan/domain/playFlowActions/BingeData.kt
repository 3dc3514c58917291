package com.norrivan.domain.playFlowActions

import java.io.Serializable

/**
 * The binge notice: its buttons, the one chosen when the timer runs out, and when it shows
 * (bingeShowAt is -1 when the server sent no time).
 */
data class BingeData(
    val actions: List<BingeAction>,
    val defaultActionId: String,
    val defaultActionTimer: Int,
    val bingeShowAt: Long
) : Serializable
