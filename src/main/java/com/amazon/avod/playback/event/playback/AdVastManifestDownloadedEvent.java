package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.bolthttp.BoltException;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Event signaling that a VAST manifest download attempt has finished.
 */
public class AdVastManifestDownloadedEvent {

    /**
     * Download statistics are required even when the download failed, so listeners always get
     * timing data.
     */
    @Nonnull private final DownloadStatistics mDownloadStatistics;
    /**
     * A null exception means the download succeeded. A non-null exception means it failed, and the
     * statistics then describe the failed attempt.
     */
    @Nullable private final String mConsumptionId;
    @Nonnull private final String mUrl;
    @Nullable private final BoltException mException;

    /**
     * Constructor.
     * @param downloadStatistics Statistics about the VAST manifest download
     * @param consumptionId Current consumption id
     * @param url Manifest url that was used to download the VAST manifest
     * @param exception Exception while downloading the VAST manifest. Null if the download was successful.
     */
    public AdVastManifestDownloadedEvent(
            @Nonnull final DownloadStatistics downloadStatistics,
            @Nullable final String consumptionId,
            @Nonnull final String url,
            @Nullable final BoltException exception) {

        // Only the statistics and the URL are checked. The consumption ID and the exception are
        // stored as given, including null.
        mDownloadStatistics = Preconditions.checkNotNull(downloadStatistics, "downloadStatistics");
        mConsumptionId = consumptionId;
        mUrl = Preconditions.checkNotNull(url, "url");
        mException = exception;
    }

    /**
     * @return The statistics regarding the downloading of the VAST manifest.
     */
    @Nonnull
    public DownloadStatistics getDownloadStatistics() {
        return mDownloadStatistics;
    }

    /**
     * @return The consumption ID related to the VAST manifest download.
     */
    @Nullable
    public String getConsumptionId() {
        return mConsumptionId;
    }

    /**
     * @return request URL for downloading the VAST manifest
     */
    @Nonnull
    public String getUrl() {
        return mUrl;
    }

    /**
     * @return exception while downloading the VAST manifest. Null if no exception occurred.
     */
    @Nullable
    public BoltException getException() {
        return mException;
    }
}
