/*
 * Records the opening of a deeplink, with optional movie, show or episode ids.
 */
package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.Event
import com.norrivan.domain.analytics.EventName

/**
 * This is a plain class, not a data class, so two instances are equal only when they are the same
 * object.
 */
class OpenDeeplink(
    val deeplink: String,
    val movieId: String? = null,
    val showId: String? = null,
    val episodeId: String? = null
) : Event {
    override val name: EventName = EventName.OPEN_DEEPLINK
}
