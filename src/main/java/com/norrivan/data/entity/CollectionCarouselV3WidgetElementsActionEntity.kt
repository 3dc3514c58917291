/*
 * Wraps one nullable string, used as a carousel element's action.
 */
package com.norrivan.data.entity

data class CollectionCarouselV3WidgetElementsActionEntity(
    val value: String?
)
