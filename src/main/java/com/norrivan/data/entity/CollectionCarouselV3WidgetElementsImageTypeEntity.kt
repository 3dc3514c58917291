/*
 * Wraps one nullable string, used as each device's image type.
 */
package com.norrivan.data.entity

data class CollectionCarouselV3WidgetElementsImageTypeEntity(
    val value: String?
)
