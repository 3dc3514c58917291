/*
 * Wraps one nullable string naming an element's image variant.
 */
package com.norrivan.data.entity

data class CollectionCarouselV4WidgetElementsImageVariantEntity(val value: String?)
