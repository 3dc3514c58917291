/*
 * Bundles an identifier with a page number and a page size, passed together as paging input.
 */
package com.norrivan.domain.useCase

data class MainMediaCollectionParams(
    val identifier: String,
    val page: Int,
    val pageSize: Int,
)
