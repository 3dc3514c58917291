/*
 * Holds a carousel widget's id, key, template name and elements, all nullable.
 */
package com.norrivan.data.entity

data class CollectionCarouselV4WidgetEntity(
    val id: Int?,
    val key: String?,
    val templateName: String?,
    val elements: CollectionCarouselV4WidgetElementsEntity?
)
