package com.norrivan.domain.playFlowActions

/**
 * The server asks to open a web page instead of playing.
 */
data class OpenUrlPlayFlow(val url: String) : PlayFlowAction
