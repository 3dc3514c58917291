package com.norrivan.presentation.genres

/**
 * Pairs a display title with a short identifier, e.g. "Drama" and "drama". selected marks the
 * active genre in the older genres list (GenresAdapter).
 */
data class GenreItem(
    val title: String,
    val shortName: String,
    val selected: Boolean = false,
)
