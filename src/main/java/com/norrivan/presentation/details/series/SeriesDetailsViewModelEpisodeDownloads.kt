/*
 * Matches downloader statuses to episodes by the episode movieId as a string, converts each to a
 * UI DownloadStatus, and pushes one EpisodeDownloadStatus per matched episode through
 * updateEpisodeDownloadStatus.
 */
package com.norrivan.presentation.details.series

import com.norrivan.data.core.MediaVideoDownloader
import com.norrivan.domain.model.series.Episode
import com.norrivan.presentation.details.common.DownloadStatus

/**
 * Per-episode download status propagation.
 */
private fun SeriesDetailsViewModel.updateEpisodeDownloadStatuses(
    episodes: List<Episode>,
    statuses: Map<String, MediaVideoDownloader.DownloadItemStatus>
) {
    // Episodes with no entry in statuses are dropped, so their current UI status is left as it is;
    // repeated movieIds collapse into a single entry.
    val updates = episodes
        .associate { episode -> episode.movieId to statuses[episode.movieId.toString()] }
        .filterValues { it != null }
        .mapValues { it.value!! }

    updates.forEach { (movieId, status) ->
        val uiStatus = when (status.downloadStatus) {
            MediaVideoDownloader.DownloadStatus.IN_PROGRESS -> DownloadStatus.DOWNLOADING
            MediaVideoDownloader.DownloadStatus.DOWNLOADED -> DownloadStatus.DOWNLOADED
            // Failed and canceled downloads, like any status not listed here, are shown as
            // READY_TO_DOWNLOAD.
            MediaVideoDownloader.DownloadStatus.FAILED, MediaVideoDownloader.DownloadStatus.CANCELED -> DownloadStatus.READY_TO_DOWNLOAD
            MediaVideoDownloader.DownloadStatus.PAUSED -> DownloadStatus.PAUSED
            else -> DownloadStatus.READY_TO_DOWNLOAD
        }

        // A null progress is sent as -1.
        updateEpisodeDownloadStatus(
            SeriesDetailsContract.EpisodeDownloadStatus(
                movieId,
                uiStatus,
                status.progress ?: -1
            )
        )
    }
}
