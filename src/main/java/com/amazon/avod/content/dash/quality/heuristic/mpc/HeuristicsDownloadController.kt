package com.amazon.avod.content.dash.quality.heuristic.mpc

import com.amazon.avod.content.dash.quality.heuristic.DownloadStatus

/**
 * Controls when downloads are started and consumes their progress reports.
 * NOTE:
 * Each object is responsible for just one stream (audio, video, etc.), not multiple.
 */
internal interface HeuristicsDownloadController {
    /**
     * Starts downloads for this controller's single stream within the implementation's own limits.
     */
    fun submitDownloadRequests()

    /**
     * Reports download progress. Partial is the only case in which we will still keep download
     * active.
     * @param downloadHandle download handle identifying this download
     * @param latency latency of the download
     * @param bytesDownloaded number of bytes downloaded
     * @param downloadStatus the download status
     * @param totalSizeBytes the total size of the unit in bytes
     */
    fun reportDownloadProgress(downloadHandle: Long, latency: Long, bytesDownloaded: Long,
                               downloadStatus: DownloadStatus, totalSizeBytes: Long)

    /**
     * Implementations may leave this empty; the audio and subtitle controller does.
     */
    fun reviewDownloadRequests()
}
