package com.amazon.avod.drm.event;

import com.amazon.avod.media.downloadservice.DownloadStatistics;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Reports the outcome of DRM licence requests.
 */
public interface LicenseAcquisitionEventReporter {

    /**
     * Reports one licence request.
     *
     * @param success Whether the request succeeded.
     * @param downloadStatistics The statistics of the request's download.
     * @param responseCode The HTTP status of the request.
     * @param isCaching Whether the licence was requested for cached or offline content.
     * @param consumptionId The consumption the licence was requested for, if any.
     * @param url The url of the request.
     */
    void reportQOS2LicenseAcquisition(boolean success, @Nonnull DownloadStatistics downloadStatistics, int responseCode,
            boolean isCaching, @Nullable String consumptionId, @Nonnull String url);
}
