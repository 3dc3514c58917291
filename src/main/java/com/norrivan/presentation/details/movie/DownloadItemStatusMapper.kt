/*
 * Converts one downloader status into the details screen's button state, with one branch for each
 * status.
 */
package com.norrivan.presentation.details.movie

import com.norrivan.data.core.MediaVideoDownloader
import com.norrivan.presentation.details.common.DownloadStatus

/**
 * Maps the downloader's state for one item to the details page's download button state. A canceled
 * or failed download can be started again.
 */
internal fun MediaVideoDownloader.DownloadItemStatus.toDownloadStatus(): DownloadStatus =
    when (downloadStatus) {
        // The when has no else branch, so adding a new downloader status requires a branch here
        // before this compiles.
        MediaVideoDownloader.DownloadStatus.IN_PROGRESS -> DownloadStatus.DOWNLOADING
        MediaVideoDownloader.DownloadStatus.DOWNLOADED -> DownloadStatus.DOWNLOADED
        MediaVideoDownloader.DownloadStatus.PAUSED -> DownloadStatus.PAUSED
        // UNINITIALIZED is shown as INITIALIZING rather than as ready to download.
        MediaVideoDownloader.DownloadStatus.UNINITIALIZED -> DownloadStatus.INITIALIZING
        MediaVideoDownloader.DownloadStatus.CANCELED,
        MediaVideoDownloader.DownloadStatus.FAILED -> DownloadStatus.READY_TO_DOWNLOAD
    }
