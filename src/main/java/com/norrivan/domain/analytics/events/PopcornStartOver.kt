package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.EventName

/**
 * Event fired when the user clicks StartOver and resets the conversation
 */
data class PopcornStartOver(
    override val layer: Int,
    override val action: String = ActionType.START_OVER.type
) : PopcornEvent(
    EventName.MGM_AI_CHAT, layer = layer, action = ActionType.START_OVER.type,
)
