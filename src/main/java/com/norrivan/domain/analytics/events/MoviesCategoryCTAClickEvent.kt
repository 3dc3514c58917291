/*
 * Analytics event sent as a CTA click when a movies category selection is tapped; selectionType
 * defaults to COLLECTION and categories to null.
 */
package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.Event
import com.norrivan.domain.analytics.EventName

data class MoviesCategoryCTAClickEvent(
    val selectionType: SelectionType = SelectionType.COLLECTION,
    val type: MoviesCategorySelectionType,
    val selectionName: String,
    val selectionPosition: Int,
    val categories: String? = null
): Event{
    /**
     * The name is fixed, so every instance reports as CTA_CLICK whatever its type.
     */
    override val name = EventName.CTA_CLICK
}
