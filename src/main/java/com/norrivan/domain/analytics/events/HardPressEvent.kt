/*
 * Records that a hard-press action happened on a given screen, carrying only the action and the
 * screen.
 */
package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.Event
import com.norrivan.domain.analytics.EventName
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.HardPressAction

data class HardPressEvent(
    val action: HardPressAction,
    val screen: EventScreen,
) : Event {
    /**
     * Every instance gets HARD_PRESS; data-class equality ignores it.
     */
    override val name: EventName = EventName.HARD_PRESS

}
