/*
 * Paging parameters for collection lookups, defaulting to an empty identifier and page 1 of 16
 * items.
 */
package com.norrivan.domain.useCase

data class GetCollectionParams(
    val identifier: String = "",
    val page: Int = PAGE,
    val pageSize: Int = PAGE_SIZE,
) {
    companion object {
        private const val PAGE = 1
        private const val PAGE_SIZE = 16
    }
}
