/*
 * Records a click on a widget call-to-action under the CTA_CLICK name; selectionType defaults to
 * "widget" and only selectionName is nullable.
 */
package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.Event
import com.norrivan.domain.analytics.EventName

class WidgetClickEvent(
    val selectionType: String = "widget",
    val id: Int,
    val key: String,
    val templateName: String,
    val cta: String,
    val selectionName: String?,
    val screen: String,
    val contentType: String,
    val destination: String
) : Event {
    override val name = EventName.CTA_CLICK
}
