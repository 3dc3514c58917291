package com.amazon.avod.media.downloadservice;

import com.amazon.avod.content.urlvending.AccessTokenRetrievalPolicy;
import com.amazon.avod.media.downloadservice.internal.EdgeDeliveryToken;
import com.google.common.base.Supplier;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A request that can be asynchronously enqueued for download and asynchronously processed while downloading to disk.
 */
public interface DownloadRequest {

    /**
     * Base value for getStatsTag; BasicDownloadRequest returns it unchanged.
     */
    public static final int BASE_STATS_TAG = 0x10000000;

    /** The URL to download. */
    @Nonnull
    public String getUrl();

    /** The HTTP headers to set on the download request. */
    @Nonnull
    public Map<String, String> getHeaders();

    /** The query parameters to append to the download url. */
    @Nonnull
    public Map<String, String> getQueryParameters();

    /** Callback for persisting the download. */
    @Nonnull
    public DownloadCallback getDownloadCallback();

    /** Callback for download events. */
    @Nonnull
    public DownloadListener getListener();

    /** Timeout to be used for all network (download) operations of downloading the media file. */
    public long getTimeoutInNanos();

    /**
     *
     * @return supplier of the edge delivery token
     */
    Supplier<EdgeDeliveryToken> getAccessTokenSupplier();

    /** Get priority of this download request.
     *
     * Callers should not modify the result.
     */
    @Nonnull
    DownloadRequestPriority getPriority();

    /**
     * Get temporary priority that this request should be treated as during enqueueing, or
     * defaults to {@link #getPriority()} if none was set. Use
     * {@link #setEnqueuePriority(DownloadRequestPriority)} to change this setting.
     */
    @Nonnull
    DownloadRequestPriority getEnqueuePriority();

    /**
     * Update the current priority used to enqueue media download requests for download.
     *
     * @param enqueuePriority
     */
    void setEnqueuePriority(@Nonnull final DownloadRequestPriority enqueuePriority);

    /**
     * Returns whether or not transport-level compression should be disabled.
     *
     * @return true if compression should be disabled, false otherwise
     */
    public boolean shouldDisableCompression();

    /**
     * Returns whether or not transport-level compression should be uncompressed.
     *
     * @return true if the response body should be uncompressed, false otherwise
     */
    public boolean shouldUncompressResponse();

    /**
     * Returns whether or not the HTTP response cache should be used by the created request.
     *
     * @return true if the request should use a cache, false otherwise
     */
    public boolean shouldUseHttpResponseCache();

    /**
     * Returns whether or not the HTTP redirects should be followed.
     */
    public boolean shouldAllowHttpRedirects();

    /**
     * Returns whether or not HTTP redirects should be persisted.
     *
     * @return true if redirects should be persisted, false otherwise
     */
    public boolean shouldPersistHttpRedirects();

    /**
     * Resets the access token supplier using the given token.
     */
    void resetAccessTokenSupplier(final EdgeDeliveryToken initToken);

    /**
     * Returns the {@link EdgeDeliveryTokenAuthListener} for the {@link DownloadRequest}, if there is one
     */
    @Nullable
    EdgeDeliveryTokenAuthListener getEdgeDeliveryTokenAuthListener();

    /**
     * Expected size of the download. BasicDownloadRequest always returns -1 here.
     */
    long getExpectedDownloadSize();

    /**
     * Tag used for the network statistics of this request.
     */
    int getStatsTag();

    /**
     * Optionally returns how to retrieve an access token for this download, or NONE if no
     * token should be obtained.
     */
    @Nullable
    public AccessTokenRetrievalPolicy getAccessTokenRetrievalPolicy();

}
