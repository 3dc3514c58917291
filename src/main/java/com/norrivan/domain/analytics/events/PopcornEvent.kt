/*
 * Shared shape for popcorn analytics events. Subclasses pass their fields up through this
 * constructor and redeclare the open ones as data-class parameters.
 */
package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.Event
import com.norrivan.domain.analytics.EventName
import com.norrivan.domain.analytics.EventScreen

/**
 * The name defaults to VIEW_INTERFACE and the screen to POPCORN_PICKS. screen and movieId are not
 * open, so subclasses can set them only through this constructor.
 */
sealed class PopcornEvent(
    override val name: EventName = EventName.VIEW_INTERFACE,
    val screen: String? = EventScreen.POPCORN_PICKS.value,
    open val layer: Int,
    open val action: String,
    open val contentId: String? = null,
    open val displayedTopics: String? = null,
    open val selectedTopic: String? = null,
    open val selectedTopicPosition: Int? = null,
    open val recommendedContent: String? = null,
    open val recommendationsCount: Int? = null,
    open val selectedContentPosition: Int? = null,
    val movieId: String? = null,
    open val resourceId: String? = null,
): Event
