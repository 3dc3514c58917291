/*
 * Wraps one nullable string, used as each device's display type.
 */
package com.norrivan.data.entity

data class CollectionCarouselV3WidgetElementsDisplayTypeEntity(
    val value: String?
)
