package com.norrivan.domain.interactor

/**
 * The history page to fetch.
 */
data class GetHistoryParams(val page: Int, val perPage: Int)
