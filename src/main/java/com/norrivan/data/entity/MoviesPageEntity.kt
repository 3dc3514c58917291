package com.norrivan.data.entity

/**
 * The movies page: its widgets (collection carousels) in display order.
 */
data class MoviesPageEntity(
    val id: Int?,
    val title: String?,
    val key: String?,
    val widgets: List<CollectionCarouselV3WidgetEntity>?
)
