/*
 * Reports a chosen item on the popcorn picks screen, along with the layer, position and
 * recommendation details.
 */
package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.EventName
import com.norrivan.domain.analytics.EventScreen

/**
 * Each overridden property is also passed to the parent constructor, so the parent fields hold the
 * same values. The action string is the SELECT_CONTENT name value. displayedTopics, selectedTopic
 * and movieId stay null.
 */
data class PopcornContentSelection(
    override val layer: Int,
    override val contentId: String? = null,
    override val resourceId: String? = null,
    override val selectedContentPosition: Int? = null,
    override val recommendedContent: String? = null,
    override val recommendationsCount: Int? = null
) : PopcornEvent(
    name = EventName.SELECT_CONTENT,
    screen = EventScreen.POPCORN_PICKS.value,
    layer = layer,
    action = EventName.SELECT_CONTENT.value,
    contentId = contentId,
    recommendedContent = recommendedContent,
    recommendationsCount = recommendationsCount,
    selectedContentPosition = selectedContentPosition,
    resourceId = resourceId,
)
