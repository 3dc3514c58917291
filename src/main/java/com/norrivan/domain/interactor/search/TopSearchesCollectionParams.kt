package com.norrivan.domain.interactor.search

/**
 * Top searches use case request object.
 *
 * @property page Page to return.
 * @property pageSize Number of items on a page.
 */
data class TopSearchesCollectionParams(
    val page: Int,
    val pageSize: Int
)
