/*
 * Describes a recommended title with its images, rating, release year, duration, type and the
 * playlist it plays from.
 */
package com.norrivan.domain.model

data class RecommendationItem(
    val id: String,
    val title: String,
    val images: Images,
    val rating: String,
    val releaseYear: Int,
    val years: String,
    val duration: Int,
    val type: CollectionItemType,
    val playlistId: String
)
