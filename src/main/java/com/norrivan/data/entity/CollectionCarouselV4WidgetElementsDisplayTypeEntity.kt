/*
 * Wraps one nullable display type string, reused for phone, tablet and TV.
 */
package com.norrivan.data.entity

data class CollectionCarouselV4WidgetElementsDisplayTypeEntity(val value: String?)
