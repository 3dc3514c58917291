package com.amazon.avod.media.downloadservice;

/**
 * Observes the progress and the outcome of a download request.
 */
public interface DownloadListener {
    /**
     * The download completed and its body was saved.
     */
    void onSuccess(DownloadRequest downloadRequest, DownloadStatistics downloadStatistics);

    /**
     * The download failed.
     */
    void onFailure(DownloadRequest downloadRequest, Exception exception, DownloadStatistics downloadStatistics);

    /**
     * The download was cancelled.
     */
    void onCancel(DownloadRequest downloadRequest);

    /**
     * Part of the body has been transferred.
     *
     * @param bytesTransferredSoFar the number of bytes transferred so far
     */
    void onDownloadProgress(DownloadRequest downloadRequest, DownloadStatistics downloadStatistics, long bytesTransferredSoFar);
}
