/*
 * Pairs movie items with a total count that is set independently of the list size and defaults to
 * zero.
 */
package com.norrivan.domain.model

data class MoviesCollection(
    val items: List<MovieCollectionItem>,
    val totalCount: Int = 0
)
