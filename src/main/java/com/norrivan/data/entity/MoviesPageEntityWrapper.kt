package com.norrivan.data.entity

/**
 * Body of GET pages/movies.
 */
data class MoviesPageEntityWrapper(
    val page: MoviesPageEntity
)
