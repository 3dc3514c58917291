package com.norrivan.presentation.genres

/**
 * Pairs a display title with a short identifier, e.g. "Drama" and "drama".
 */
data class GenreItem(
    val title: String,
    val shortName: String,
)
