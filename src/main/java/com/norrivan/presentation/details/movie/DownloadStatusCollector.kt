/*
 * Maps one downloader status into the movie details UI state, setting both the download status and
 * the progress in a single state update.
 */
package com.norrivan.presentation.details.movie

import com.norrivan.data.core.MediaVideoDownloader
import com.norrivan.presentation.details.common.DownloadStatus

class DownloadStatusCollector(
    private val viewModel: MovieDetailsViewModel,
) : suspend (MediaVideoDownloader.DownloadItemStatus?) -> Unit {
    override suspend fun invoke(itemStatus: MediaVideoDownloader.DownloadItemStatus?) {
        val downloadStatus = itemStatus?.downloadStatus
        // Canceled, failed and unknown downloads can be started again
        val status = when (downloadStatus) {
            MediaVideoDownloader.DownloadStatus.IN_PROGRESS -> DownloadStatus.DOWNLOADING
            MediaVideoDownloader.DownloadStatus.DOWNLOADED -> DownloadStatus.DOWNLOADED
            MediaVideoDownloader.DownloadStatus.PAUSED -> DownloadStatus.PAUSED
            else -> DownloadStatus.READY_TO_DOWNLOAD
        }
        // For example, IN_PROGRESS with progress 40 becomes DOWNLOADING with progress 40, while a
        // null status or a null progress stores 0.
        viewModel.setState { it.copy(downloadStatus = status, downloadProgress = itemStatus?.progress ?: 0) }
    }
}
