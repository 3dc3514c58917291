package com.amazon.avod.media.downloadservice;

import com.amazon.avod.media.MediaApi;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * The service which schedules and downloads media.
 */
@MediaApi
public interface DownloadService {

    /**
     * Updates the amount of primary content buffered, in nanoseconds.
     */
    void updatePrimaryContentBufferInNanos(final long bufferSizeNanos);
    /**
     * The default ignores the value, so an implementation that does not override this has no
     * maximum set through this call.
     */
    default void setMaxPrimaryContentBufferInNanos(final long bufferSizeNanos) {

    }

    /**
     * Get the current estimate of bandwidth utilization of the device.
     */
    @Nonnull
    public BandwidthStatistics getBandwidthStatistics();

    /**
     * Adds a listener for global download service events.
     */
    void addListener(@Nonnull GlobalEventListener listener);

    /**
     * Removes a listener for global download service events.
     */
    void removeListener(@Nonnull GlobalEventListener listener);

    /**
     * Request that a download be enqueued.
     *
     * @param request
     * @param useBackground
     */
    void submitDownloadRequest(DownloadRequest request, final boolean useBackground);

    /**
     * Enables background downloads and over-the-air downloads on mobile networks.
     *
     * @param allowMobileData If this bit is set over-the-air downloads are enabled.
     * @param allowBackground If this bit is set then background downloads are enabled.
     * @return Pending requests that should be re-enqueued.
     */
    @Nonnull
    Collection<DownloadRequest> enableSecondaryDownloads(boolean allowMobileData,
                                                         boolean allowBackground);

    /**
     * Cancels all pending auxiliary download requests.
     *
     * @return Download requests that were cancelled.
     */
    @Nonnull
    Collection<DownloadRequest> cancelAuxiliaryDownloadRequests();

    /**
     * Cancels the given download request.
     *
     * @param request to cancel.
     */
    void cancelDownloadRequest(DownloadRequest request);

    /**
     * Sets whether downloads should be throttled.
     */
    void setThrottling(final boolean throttle);

    /** If service is currently throttling. */
    boolean isThrottling();

    /**
     * Restrict or unrestrict only the background downloads.
     * @param restrictBackground
     */
    void restrictBackgroundDownloads(final boolean restrictBackground);

    /**
     * Whether secondary downloads are currently enabled.
     */
    boolean areSecondaryDownloadsEnabled();

    /**
     * A listener which gets notified on global download service events.
     */
    interface GlobalEventListener {

        /**
         * Receives the new enabled state together with whether over-the-air downloads are
         * supported.
         */
        void onSecondaryDownloadsEnabledStateChange(boolean isEnabled, boolean overAirSupported);
    }
}
