/*
 * Analytics event that records which resource was removed, and from which screen.
 */
package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.Event
import com.norrivan.domain.analytics.EventName

/**
 * The name defaults to REMOVE_FROM_MY_LIST, but callers can override it.
 */
data class RemoveFromMyListEvent(
    override val name: EventName = EventName.REMOVE_FROM_MY_LIST,
    val screen: String,
    val resourceId: String
) : Event
