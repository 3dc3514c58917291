/*
 * Reports a request for more chat topics, logged as a layer-0 popcorn event under MGM_AI_CHAT.
 */
package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.EventName

/**
 * Screen keeps the parent default, POPCORN_PICKS.
 */
data class MoreTopicSelection(
    override val displayedTopics: String? = null,
) : PopcornEvent(
    name = EventName.MGM_AI_CHAT,
    layer = 0,
    action = ActionType.MORE_TOPIC.type,
    displayedTopics = displayedTopics
)
