/*
 * Contract for starting, pausing, resuming and deleting video downloads by string id, with a
 * StateFlow that publishes a status per download.
 */
package com.norrivan.data.core

import kotlinx.coroutines.flow.StateFlow

interface MediaVideoDownloader {

    fun downloadVideo(id: String, url: String, title: String)

    fun pauseDownload(downloadId: String)

    fun resumeDownload(downloadId: String)

    fun deleteVideo(downloadId: String)

    fun deleteAllDownloadedVideos()

    fun getProgressFlow(): StateFlow<Map<String, DownloadItemStatus>>

    /**
     * Defaults to UNINITIALIZED with no progress value.
     */
    data class DownloadItemStatus(
        val downloadStatus: DownloadStatus = DownloadStatus.UNINITIALIZED,
        val progress: Int? = null
    )

    enum class DownloadStatus {
        IN_PROGRESS,
        DOWNLOADED,
        CANCELED,
        FAILED,
        UNINITIALIZED,
        PAUSED,
    }
}
