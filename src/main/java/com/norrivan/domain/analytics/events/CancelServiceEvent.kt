/*
 * Event carrying only a Step, whose name getter always returns CANCEL_SERVICE rather than taking
 * it as an argument.
 */
package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.Event
import com.norrivan.domain.analytics.EventName
import com.norrivan.domain.analytics.Step

/**
 * As a plain class, two instances with the same step compare by identity, not by value.
 */
class CancelServiceEvent(val step: Step) : Event {
    override val name: EventName
        get() = EventName.CANCEL_SERVICE
}
