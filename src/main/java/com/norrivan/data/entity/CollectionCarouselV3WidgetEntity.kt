/*
 * Top carousel widget record: nullable id, key, template name and one elements entity.
 */
package com.norrivan.data.entity

data class CollectionCarouselV3WidgetEntity(
    val id: Int?,
    val key: String?,
    val templateName: String?,
    val elements: CollectionCarouselV3WidgetElementsEntity?
)
