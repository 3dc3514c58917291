package com.norrivan.domain.interactor

/**
 * The download to delete and its files.
 */
data class DeleteDownloadParams(val movieId: String, val playlistId: String, val fileNames: List<String>)
