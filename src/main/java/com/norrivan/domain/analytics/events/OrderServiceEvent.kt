/*
 * Records one step of the order-service flow under ORDER_SERVICE.
 */
package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.Event
import com.norrivan.domain.analytics.EventName
import com.norrivan.domain.analytics.Step

class OrderServiceEvent(val step: Step) : Event {
    override val name: EventName = EventName.ORDER_SERVICE
}
