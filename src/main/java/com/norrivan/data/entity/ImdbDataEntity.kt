package com.norrivan.data.entity

/**
 * IMDb rating of a content item and the logo to show beside it.
 */
data class ImdbDataEntity(
    val rating: Double,
    val imdbLogo: String
)
