package com.amazon.avod.content.dash.quality.heuristic.shortbuffer;

import com.amazon.avod.content.dash.quality.heuristic.DownloadStatus;

/**
 * Makes downloading decisions for short buffer heuristics: submitting download requests, reporting
 * download progress and reviewing download requests.
 */
@Deprecated
interface HeuristicsDownloadController {

    /**
     * Submit download requests for missing fragments.
     */
    void submitDownloadRequests();

    /**
     * Review the ongoing download requests.
     */
    void reviewDownloadRequests();

    /**
     * Report download progress.
     * @param downloadHandle The download handle reported by the download request submitted earlier.
     * @param bytesTransmitted The total number of bytes downloaded until the callback.
     * @param totalLength The total length of the content being downloaded.
     * @param downloadStatus The download status.
     * @param lastChunkDurationNanos The time taken in nanoseconds to download the last chunk.
     */
    void reportDownloadProgress(
        long downloadHandle,
        long bytesTransmitted,
        long totalLength,
        DownloadStatus downloadStatus,
        long lastChunkDurationNanos);
}
