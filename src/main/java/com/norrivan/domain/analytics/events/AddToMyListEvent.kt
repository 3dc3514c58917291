/*
 * Event for an add to my list, carrying screen and resourceId; its name defaults to
 * ADD_TO_MY_LIST.
 */
package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.Event
import com.norrivan.domain.analytics.EventName

data class AddToMyListEvent(
    override val name: EventName = EventName.ADD_TO_MY_LIST,
    val screen: String,
    val resourceId: String
) : Event
