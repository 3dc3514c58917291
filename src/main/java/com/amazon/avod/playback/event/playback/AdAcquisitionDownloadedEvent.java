package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Event signaling that an ad has been acquired for use.
 */
public class AdAcquisitionDownloadedEvent {
    /**
     * Only the request URL is required; a null URL fails here with a NullPointerException naming
     * "requestUrl". Statistics and consumption ID may be null, so listeners must check them before
     * use.
     */
    @Nonnull private final String mRequestUrl;
    @Nullable private final DownloadStatistics mStatistics;
    @Nullable private final String mConsumptionId;

    /**
     * The arguments are stored as given and never change, so the event can be passed between
     * listeners without copying.
     */
    public AdAcquisitionDownloadedEvent(@Nonnull final String requestUrl,
                                        @Nullable final DownloadStatistics statistics,
                                        @Nullable final String consumptionId) {
        this.mRequestUrl = Preconditions.checkNotNull(requestUrl, "requestUrl");
        this.mStatistics = statistics;
        this.mConsumptionId = consumptionId;
    }

    /**
     * @return The URL the ad was requested from.
     */
    @Nonnull
    public String getRequestUrl() {
        return mRequestUrl;
    }

    /**
     * @return Statistics about the download, may be null if unavailable.
     */
    @Nullable
    public DownloadStatistics getStatistics() {
        return mStatistics;
    }

    /**
     * @return The consumption ID, may be null if unavailable. The
     *         consumption ID enables correlation of events associated with the same playback.
     */
    @Nullable
    public String getConsumptionId() {
        return mConsumptionId;
    }
}
