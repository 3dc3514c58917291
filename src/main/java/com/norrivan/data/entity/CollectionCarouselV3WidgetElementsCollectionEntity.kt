/*
 * Holds a nullable collection id and content type; either may be null.
 */
package com.norrivan.data.entity

data class CollectionCarouselV3WidgetElementsCollectionEntity(
    val id: String?,
    val contentType: String?
)
