/*
 * Holds a series page's nullable id, title, key and carousel widgets.
 */
package com.norrivan.data.entity

data class SeriesPageEntity(
    val id: Int?,
    val title: String?,
    val key: String?,
    val widgets: List<CollectionCarouselV3WidgetEntity>?
)
