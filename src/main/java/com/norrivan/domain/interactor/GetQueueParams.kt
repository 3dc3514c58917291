package com.norrivan.domain.interactor

/**
 * The queue page to fetch.
 */
data class GetQueueParams(val page: Int, val perPage: Int)
