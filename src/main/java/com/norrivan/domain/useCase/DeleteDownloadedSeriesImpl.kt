/*
 * Deletes a downloaded series on the IO dispatcher. It reads the episode playlist ids and movie
 * ids, releases an OVX license for each playlist id, deletes each movie's video, then removes the
 * series.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.repository.DownloadsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteDownloadedSeriesImpl(
    private val downloadsRepository: DownloadsRepository,
    private val releaseOVXLicense: ReleaseOVXLicense,
    getSession: GetSession
) : UseCaseImpl<String, Unit>(getSession), DeleteDownloadedSeries {

    override suspend fun execute(params: String) {
        withContext(Dispatchers.IO) {
            val playlists = downloadsRepository.getEpisodesPlaylistIds(params)
            // Both id lists are read before anything is deleted, so the final deleteSeries call
            // still receives the movie ids.
            val movies = downloadsRepository.getEpisodesMovieIds(params)

            // Release OVX licenses
            playlists.forEach {
                releaseOVXLicense(ReleaseOVXLicenseParam(it))
            }

            // Delete downloaded videos
            movies.forEach {
                downloadsRepository.deleteDownloadedVideo(it)
            }

            // Delete the series from repository
            downloadsRepository.deleteSeries(params, movies)
        }
    }
}
