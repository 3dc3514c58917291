package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Event signaling that an error occurred acquiring an ad for use.
 */
public class AdAcquisitionErroredEvent {
    /**
     * The request URL and failure cause are both required; either being null throws a
     * NullPointerException before the event exists. The cause is any Exception, so listeners must
     * not assume a specific type.
     */
    @Nonnull private final String mRequestUrl;
    @Nonnull private final Exception mFailureCause;
    @Nullable private final DownloadStatistics mStatistics;
    @Nullable private final String mConsumptionId;

    /**
     * Statistics can still be present on failure, describing the partial attempt; null means none
     * were gathered.
     */
    public AdAcquisitionErroredEvent(@Nonnull final String requestUrl,
                                     @Nonnull final Exception failureCause,
                                     @Nullable final DownloadStatistics statistics,
                                     @Nullable final String consumptionId) {
        this.mRequestUrl = Preconditions.checkNotNull(requestUrl, "requestUrl");
        this.mFailureCause = Preconditions.checkNotNull(failureCause, "failureCause");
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
     * @return The failure cause
     */
    @Nonnull
    public Exception getFailureCause() {
        return mFailureCause;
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
