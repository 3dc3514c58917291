package com.norrivan.domain.interactor

/**
 * The download to look up.
 */
data class GetDownloadParams(val movieId: String)
