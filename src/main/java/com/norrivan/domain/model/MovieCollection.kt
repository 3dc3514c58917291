/*
 * Genre collection items with a separate total count, defaulting to empty and zero.
 */
package com.norrivan.domain.model

data class MovieCollection(
    val items: List<GenreCollectionItem> = listOf(),
    val totalCount: Int = 0
)
