/*
 * Wraps one nullable action string for a carousel element, compared by value.
 */
package com.norrivan.data.entity

data class CollectionCarouselV4WidgetElementsActionEntity(val value: String?)
