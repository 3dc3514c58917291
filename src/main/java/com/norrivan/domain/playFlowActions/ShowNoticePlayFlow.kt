package com.norrivan.domain.playFlowActions

/**
 * The server asks to show a notice (title, text, buttons) for the title instead of playing.
 */
data class ShowNoticePlayFlow(
    val titleId: String,
    val title: String,
    val description: String,
    val actions: List<Action>
) : PlayFlowAction
