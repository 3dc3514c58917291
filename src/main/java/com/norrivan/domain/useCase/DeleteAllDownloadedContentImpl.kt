package com.norrivan.domain.useCase

import com.norrivan.domain.repository.DownloadsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteAllDownloadedContentImpl(
    private val downloadsRepository: DownloadsRepository,
    private val releaseOVXLicense: ReleaseOVXLicense,
    getSession: GetSession,
) : UseCaseImpl<Unit, Unit>(getSession), DeleteAllDownloadedContent {

    /**
     * Runs on the IO dispatcher so repository calls stay off the caller's thread.
     */
    override suspend fun execute(params: Unit) = withContext(Dispatchers.IO) {
        // Get all playlist IDs before deletion for license release
        val playlistIds = downloadsRepository.getAllDownloadedItemsPlaylistId()

        // Delete all videos and items
        downloadsRepository.deleteAllDownloadedVideos()
        // After these deletes, the collected IDs are the only record left for license release; a
        // throwing release skips the rest.
        downloadsRepository.deleteAllDownloadedItems()

        // Release OVX licenses for all playlists
        playlistIds.forEach { playlistId ->
            releaseOVXLicense(ReleaseOVXLicenseParam(playlistId))
        }
    }
}
