package com.amazon.avod.content.event;

import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An event raised upon DRM license download, carrying the outcome and {@link DownloadStatistics} of the download.
 */
public class DrmLicenseDownloadEvent {
    private final boolean mSuccess;
    /**
     * These fields are assigned only in the constructor. The class has no setters.
     */
    private int mResponseCode;
    private @Nonnull String mUrl;
    private boolean mIsCaching;
    private @Nullable String mConsumptionId;
    private @Nonnull DownloadStatistics mDownloadStatistics;

    /**
     * Constructor.
     * @param success If DRM license download was success or not.
     * @param downloadStatistics See {@link DownloadStatistics}
     * @param responseCode HTTP response code from DRM license request, e. g: "200".
     * @param url Url to download DRM license from.
     * @param isCaching Whether DRM license download was part of session cache or not.
     * @param consumptionId The DRM consumption id, if any.
     */
    public DrmLicenseDownloadEvent(final boolean success,
                                   final @Nonnull DownloadStatistics downloadStatistics,
                                   final int responseCode, final @Nonnull String url,
                                   final boolean isCaching,
                                   final @Nullable String consumptionId) {
        mSuccess = success;
        // Only the statistics are checked. The url and consumption id are stored as given.
        mDownloadStatistics = Preconditions.checkNotNull(downloadStatistics, "downloadStatistics");
        // Stored independently of mSuccess. The caller decides both, and this class does not
        // compare them.
        mResponseCode = responseCode;
        mIsCaching = isCaching;
        mUrl = url;
        mConsumptionId = consumptionId;
    }

    /**
     * @return If DRM license download was success or not.
     */
    public boolean isSuccess() {
        return mSuccess;
    }

    /**
     * @return Url used to download DRM license.
     */
    public @Nonnull String getUrl() {
        return mUrl;
    }

    /**
     * @return Whether DRM license request belonged to session cache or not.
     */
    public boolean isCaching() {
        return mIsCaching;
    }

    /**
     * @return HTTP response code from DRM license request, e. g: "200".
     */
    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * @return See {@link DownloadStatistics}
     */
    public @Nonnull DownloadStatistics getStatistics() {
        return mDownloadStatistics;
    }
    /**
     * Gets the consumption ID.
     *
     * @return The DRM consumption id, if any.
     */
    public @Nullable String getConsumptionId() {
        return mConsumptionId;
    }
}
