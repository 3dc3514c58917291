/*
 * Describes a widget: id, key, template name, elements and images.
 */
package com.norrivan.data.entity

data class WidgetEntity(
    val id: String,
    val key: String,
    val templateName: String,
    val elements: ElementsEntity,
    val images: WidgetImagesEntity
)
