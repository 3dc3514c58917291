/*
 * Analytics event recording a pull-to-refresh on the given screen.
 */
package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.Event
import com.norrivan.domain.analytics.EventName
import com.norrivan.domain.analytics.EventScreen

data class PullToRefreshEvent(
    val screen: EventScreen
): Event {
    /**
     * A computed getter rather than a stored field, so the name is always REFRESH.
     */
    override val name: EventName
        get() = EventName.REFRESH

}
