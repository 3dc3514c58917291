/*
 * Records that a screen was viewed, with optional movie, episode, show and overlay-list
 * identifiers, always under the VIEW_INTERFACE name.
 */
package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.Event
import com.norrivan.domain.analytics.EventName
import com.norrivan.domain.analytics.EventScreen

class ViewInterfaceEvent(
    val screen: EventScreen,
    val movieId: String? = null,
    val episodeId: String? = null,
    val showId: String? = null,
    val recommendedOverlayList: String? = null
) : Event {
    override val name = EventName.VIEW_INTERFACE
}
