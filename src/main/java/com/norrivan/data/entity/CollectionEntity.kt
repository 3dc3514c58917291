/*
 * Models a collection with nullable metadata, display settings, images and items; the defaults
 * allow building it with no arguments.
 */
package com.norrivan.data.entity

data class CollectionEntity(
    val id: Int = 0,
    val shortName: String? = null,
    val templateName: String? = null,
    val title: String? = null,
    val description: String? = null,
    val displayConfiguration: DisplayConfigurationEntity? = null,
    val images: ImagesEntity? = null,
    val items: List<CollectionItemEntity>? = null
)
