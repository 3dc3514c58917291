/*
 * Holds a nullable see-more flag, so null stays distinct from false.
 */
package com.norrivan.data.entity

data class CollectionCarouselV4WidgetElementsSeeMoreEntity(val value: Boolean?)
