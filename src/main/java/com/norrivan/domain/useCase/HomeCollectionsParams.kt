package com.norrivan.domain.useCase

/**
 * Parameters for fetching home collections with pagination support.
 *
 * @property page The page number to fetch.
 * @property pageSize The number of items per page.
 */
data class HomeCollectionsParams(
    val page: Int,
    val pageSize: Int,
    val supportedTemplates: String? = null
)
