/*
 * Paging input for GetMyList: page defaults to 1, and pageSize must be supplied.
 */
package com.norrivan.domain.useCase

data class GetMyListParams(
    val page: Int = 1,
    val pageSize: Int
)
