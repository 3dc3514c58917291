/*
 * Results nest three deep, data.items, then each item's content, whose images hold story art and
 * poster, each by aspect ratio.
 */
package com.norrivan.data.entity

/**
 * Body of GET search/{term} and GET search: the found items under "data", and an optional message
 * when nothing matched.
 */
data class SearchDataEntity(
    val data: SearchDataItemsEntity,
    val errorMessage: String? = null
)

/**
 * An absent list defaults to empty.
 */
data class SearchDataItemsEntity(val items: List<SearchItemEntity> = emptyList())

data class SearchItemEntity(
    val type: String? = null,
    val content: SearchItemContentEntity
)

/**
 * Only id, title and images are required; the other fields fall back to an empty string, 0, 0.0 or
 * null.
 */
data class SearchItemContentEntity(
    val id: String,
    val title: String,
    val synopsis: String = "",
    val releaseYear: Int = 0,
    val years: String? = null,
    val duration: Double = 0.0,
    val mpaaRating: String = "",
    val playlistId: String = "",
    val deepLinks: DeepLinksEntity? = null,
    val images: SearchImagesEntity
)

/**
 * Both image sets are required.
 */
data class SearchImagesEntity(
    val storyArt: ImageAspectRatiosEntity,
    val poster: ImageAspectRatiosEntity
)
