package com.norrivan.domain.interactor

/**
 * The collection and page to fetch. forceRefresh is the callers' wish to skip a cached page; the
 * current collection use case keeps no cache.
 */
data class GetCollectionParams(
    val identifier: String,
    val page: Int = 1,
    val pageSize: Int = 16,
    val forceRefresh: Boolean = false
)
