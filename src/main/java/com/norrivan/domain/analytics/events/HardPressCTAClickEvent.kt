/*
 * Records a click on a hard-press call-to-action, pairing the label enum cta with the lowercase
 * type enum for the same action.
 */
package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.Event
import com.norrivan.domain.analytics.EventName

data class HardPressCTAClickEvent(
    val resourceId: String,
    val selectionType: SelectionType = SelectionType.COLLECTION,
    val selectionName: String,
    val selectionPosition: Int,
    val cta: HardPressCTA,
    val type: HardPressCTAType
) : Event {
    /**
     * Every instance gets CTA_CLICK; because it is declared in the body, data-class equals and
     * copy ignore it.
     */
    override val name: EventName = EventName.CTA_CLICK

}
