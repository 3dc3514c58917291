/*
 * The movie id selects the download, and the playlist id selects the license to release.
 */
package com.norrivan.domain.useCase

data class DeleteDownloadParams(
    val movieId: String,
    val playlistId: String
)
