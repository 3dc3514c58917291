/*
 * Releases the OVX license for the playlist id, then removes the downloaded item and its video by
 * movie id, all on the IO dispatcher.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.repository.DownloadsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteDownloadImpl(
    private val downloadsRepository: DownloadsRepository,
    private val releaseOvxLicense: ReleaseOVXLicense,
    getSession: GetSession,
) : UseCaseImpl<DeleteDownloadParams, Unit>(getSession), DeleteDownload {

    override suspend fun execute(params: DeleteDownloadParams) = withContext(Dispatchers.IO) {
        releaseOvxLicense(ReleaseOVXLicenseParam(params.playlistId))
        downloadsRepository.removeDownloadedItem(params.movieId)
        downloadsRepository.deleteDownloadedVideo(params.movieId)
        // Ends the block with Unit so its result matches the Unit return type.
        Unit
    }
}
