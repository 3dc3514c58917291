/*
 * Base for in-app update events, which all report under IN_APP_UPDATES with a step, version and
 * priority.
 */
package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.Event
import com.norrivan.domain.analytics.EventName

sealed class InAppUpdateEvent : Event {
    override val name: EventName = EventName.IN_APP_UPDATES

    /**
     * Subclasses must supply step, version and priority.
     */
    abstract val step: InAppUpdateStep
    abstract val version: Int
    abstract val priority: Int
}
