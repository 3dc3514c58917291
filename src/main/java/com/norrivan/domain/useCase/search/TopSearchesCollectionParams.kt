/*
 * Holds the page and pageSize values that GetTopSearchesImpl forwards to
 * SearchRepository.getTopSearches.
 */
package com.norrivan.domain.useCase.search

data class TopSearchesCollectionParams(
    val page: Int,
    val pageSize: Int,
)
