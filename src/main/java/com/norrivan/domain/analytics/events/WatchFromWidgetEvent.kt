/*
 * Records playback started from a widget deep link, with optional movie and episode titles.
 */
package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.Event
import com.norrivan.domain.analytics.EventName

class WatchFromWidgetEvent(
    val deeplink: String,
    val movieTitle: String? = null,
    val episodeTitle: String? = null
) : Event {
    override val name = EventName.WATCH_FROM_WIDGET
}
