package com.norrivan.data.entity

/**
 * The recommended title; duration is in seconds.
 */
data class RecommendationContentEntity(
    val id: String,
    val title: String,
    val images: RecommendationImagesEntity,
    val mpaaRating: String? = null,
    val releaseYear: Int? = null,
    val duration: Double = 0.0,
    val playlistId: String? = null,
    val years: String? = null
)
