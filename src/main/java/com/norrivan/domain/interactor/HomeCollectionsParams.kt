package com.norrivan.domain.interactor

/**
 * The home page of collections to fetch, with the templates the screen can show.
 */
data class HomeCollectionsParams(
    val page: Int,
    val pageSize: Int,
    val templates: String? = null
)
