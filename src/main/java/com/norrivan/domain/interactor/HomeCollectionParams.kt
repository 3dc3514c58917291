package com.norrivan.domain.interactor

/**
 * One home collection page.
 */
data class HomeCollectionParams(
    val identifier: String,
    val page: Int,
    val pageSize: Int
)
