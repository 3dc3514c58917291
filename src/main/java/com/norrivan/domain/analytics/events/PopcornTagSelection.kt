package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.EventName

/**
 * Event fired when a user selects a topic option or edits a selection.
 */
data class PopcornTagSelection(
    override val layer: Int,
    val isEditAction: Boolean = false,
    override val recommendedContent: String? = null,
    override val displayedTopics: String? = null,
    override val selectedTopic: String? = null,
    override val selectedTopicPosition: Int? = null,
    ) : PopcornEvent(
    EventName.MGM_AI_CHAT, layer = layer, action = if (!isEditAction) ActionType.SELECT_TOPIC.type else ActionType.EDIT.type
)
