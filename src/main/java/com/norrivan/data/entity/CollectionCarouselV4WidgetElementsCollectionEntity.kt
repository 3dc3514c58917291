/*
 * Pairs a nullable collection id with a nullable content type string.
 */
package com.norrivan.data.entity

data class CollectionCarouselV4WidgetElementsCollectionEntity(
    val id: String?, val contentType: String?
)
