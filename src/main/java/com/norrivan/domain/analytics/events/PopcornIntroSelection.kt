package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.EventName

/**
 * Event fired when a user selects an intro/subtopic option before generating a recommendation.
 */
data class PopcornIntroSelection(override val displayedTopics: String? = null,
    override val selectedTopic: String? = null,
    val isEditAction: Boolean = false
    ) : PopcornEvent(
    EventName.MGM_AI_CHAT, layer = 0, action = if (!isEditAction) ActionType.SELECT_TOPIC.type else ActionType.EDIT.type,
    displayedTopics = displayedTopics, selectedTopic = selectedTopic
)
