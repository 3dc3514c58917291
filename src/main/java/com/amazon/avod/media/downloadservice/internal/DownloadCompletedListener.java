package com.amazon.avod.media.downloadservice.internal;

import com.amazon.avod.media.downloadservice.DownloadRequest;
import com.amazon.avod.media.downloadservice.DownloadStatistics;

import javax.annotation.Nonnull;

/**
 * This is the interface to be notified when the download is completed.
 */
interface DownloadCompletedListener {
    /**
     * This method notifies that the download is completed.
     *
     * @param downloadRequest The {@link DownloadRequest} that is being used to download
     *                        the requested item.
     * @param downloadStatistics The {@link DownloadStatistics} for this download.
     */
    public void onDownloadComplete(@Nonnull final DownloadRequest downloadRequest,
                                   @Nonnull final DownloadStatistics downloadStatistics);
}
