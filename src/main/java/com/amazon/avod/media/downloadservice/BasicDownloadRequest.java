package com.amazon.avod.media.downloadservice;

import com.amazon.avod.content.urlvending.AccessTokenRetrievalPolicy;
import com.amazon.avod.media.downloadservice.internal.EdgeDeliveryToken;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;

import java.util.Collections;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Minimal DownloadRequest implementation that can also be used to build more complex download
 * requests.
 */
public class BasicDownloadRequest implements DownloadRequest {
    /**
     * These constants name the meaning of the boolean arguments passed by the shorter
     * constructors; DISABLE_GZIP_COMPRESSION being true means compression is turned off.
     */
    private static final boolean DISABLE_GZIP_COMPRESSION = true;

    private static final boolean SHOULD_UNCOMPRESS_RESPONSE = true;

    private static final boolean ENABLE_HTTP_RESPONSE_CACHE = true;

    /**
     * The shorter constructors follow redirects but do not persist them.
     */
    private static final boolean ALLOW_HTTP_REDIRECTS = true;
    private static final boolean PERSIST_HTTP_REDIRECTS = false;

    private final String mDownloadUrl;

    private final Map<String, String> mHeaders;

    private final DownloadCallback mDownloadCallback;

    private final DownloadListener mDownloadListener;

    @Nullable
    private final AccessTokenRetrievalPolicy mAccessTokenRetrievalPolicy;

    private final long mTimeoutInNanos;

    private final DownloadRequestPriority mPriority;
    /**
     * Not final and not set by any constructor; null means getEnqueuePriority falls back to
     * mPriority.
     */
    @Nullable private DownloadRequestPriority mEnqueuePriority;

    private final boolean mShouldDisableCompression;

    private final boolean mShouldUncompressResponse;

    private final boolean mShouldUseHttpResponseCache;

    private final boolean mShouldAllowHttpRedirects;

    private final boolean mShouldPersistHttpRedirects;


    /**
     * Download request builder.
     *
     * @param downloadUrl request url
     * @param saveCallback save callback
     * @param downloadListener download event listener
     * @param timeoutInNanos timeout to use for download
     * @param priority download priority
     * NOTE: This constructor will disable gzip compression for the download. If it needs to be
     * enabled, please use the constructor with the {@code shouldDisableCompression} param.
     */
    public BasicDownloadRequest(final String downloadUrl,
                                final SaveCallback saveCallback,
                                final DownloadListener downloadListener,
                                final long timeoutInNanos,
                                final DownloadRequestPriority priority) {
        // Disables compression and passes !ENABLE_HTTP_RESPONSE_CACHE, which is false, so requests
        // built this way skip the HTTP response cache.
        this(downloadUrl,
             saveCallback,
             downloadListener,
             timeoutInNanos,
             priority,
             DISABLE_GZIP_COMPRESSION,
             !ENABLE_HTTP_RESPONSE_CACHE);
    }

    /**
     * Download request builder.
     *
     * @param downloadUrl request url
     * @param saveCallback save callback
     * @param downloadListener download event listener
     * @param timeoutInNanos timeout
     * @param priority download priority
     * @param shouldDisableCompression whether or not to use transport compression
     * @param shouldUseHttpResponseCache whether or not to use HTTP response cache for the created request
     */
    public BasicDownloadRequest(final String downloadUrl,
            final SaveCallback saveCallback,
            final DownloadListener downloadListener,
            final long timeoutInNanos,
            final DownloadRequestPriority priority,
            final boolean shouldDisableCompression,
            final boolean shouldUseHttpResponseCache) {
        // The method reference adapts the SaveCallback into a DownloadCallback, so redirect
        // notifications get the interface's default no-op. Headers are an empty map, the response
        // is uncompressed, and redirects are followed but not persisted.
        this(downloadUrl,
                Collections.emptyMap(), // headers
                saveCallback::save, // DownloadCallback
                downloadListener,
                timeoutInNanos,
                priority,
                shouldDisableCompression,
                SHOULD_UNCOMPRESS_RESPONSE,
                shouldUseHttpResponseCache,
                ALLOW_HTTP_REDIRECTS,
                PERSIST_HTTP_REDIRECTS);
    }

    /**
     * Download request builder.
     *
     * @param downloadUrl request uri
     * @param headers request headers
     * @param downloadCallback download callback
     * @param downloadListener download listener
     * @param timeoutInNanos request timeout in nanos
     * @param priority request priority
     * @param shouldDisableCompression whether or not to enable transport compression
     * @param shouldUncompressResponse whether or not to uncompress the response if compression was used
     * @param shouldUseHttpResponseCache whether or not to use HTTP response cache for the created request
     * @param shouldAllowHttpRedirects whether or not to allow http redirects
     * @param shouldPersistHttpRedirects whether or not to persist http redirects
     */
    public BasicDownloadRequest(final String downloadUrl,
                                final Map<String, String> headers,
                                final DownloadCallback downloadCallback,
                                final DownloadListener downloadListener,
                                final long timeoutInNanos,
                                final DownloadRequestPriority priority,
                                final boolean shouldDisableCompression,
                                final boolean shouldUncompressResponse,
                                final boolean shouldUseHttpResponseCache,
                                final boolean shouldAllowHttpRedirects,
                                final boolean shouldPersistHttpRedirects) {
        // AccessTokenRetrievalPolicy.NONE means no access token is obtained for this request.
        this(downloadUrl,
                headers, // headers
                downloadCallback, // DownloadCallback
                downloadListener,
                AccessTokenRetrievalPolicy.NONE,
             timeoutInNanos,
             priority,
             shouldDisableCompression,
             shouldUncompressResponse,
             shouldUseHttpResponseCache,
             shouldAllowHttpRedirects,
             shouldPersistHttpRedirects);
    }

    /**
     * Every other constructor ends here. Arguments are stored without null checks, and the headers
     * map is kept as passed, so later changes by the caller show through getHeaders.
     */
    public BasicDownloadRequest(final String downloadUrl,
                                final Map<String, String> headers,
                                final DownloadCallback downloadCallback,
                                final DownloadListener downloadListener,
                                @Nullable final AccessTokenRetrievalPolicy accessTokenRetrievalPolicy,
                                final long timeoutInNanos,
                                final DownloadRequestPriority priority,
                                final boolean shouldDisableCompression,
                                final boolean shouldUncompressResponse,
                                final boolean shouldUseHttpResponseCache,
                                final boolean shouldAllowHttpRedirects,
                                final boolean shouldPersistHttpRedirects) {
        mDownloadUrl = downloadUrl;
        mHeaders = headers;
        mDownloadCallback = downloadCallback;
        mDownloadListener = downloadListener;
        mAccessTokenRetrievalPolicy = accessTokenRetrievalPolicy;

        mTimeoutInNanos = timeoutInNanos;

        mPriority = priority;

        mShouldDisableCompression = shouldDisableCompression;
        mShouldUncompressResponse = shouldUncompressResponse;
        mShouldUseHttpResponseCache = shouldUseHttpResponseCache;
        mShouldAllowHttpRedirects = shouldAllowHttpRedirects;
        mShouldPersistHttpRedirects = shouldPersistHttpRedirects;
    }

    @Override
    @Nonnull
    public String getUrl() {
        return mDownloadUrl;
    }

    @Nonnull
    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    @Nonnull
    public Map<String, String> getQueryParameters() {
        // Query parameters are never added by this class; this always returns an empty map.
        return Collections.emptyMap();
    }

    @Override
    @Nonnull
    public DownloadCallback getDownloadCallback() {
        return mDownloadCallback;
    }

    @Override
    @Nonnull
    public DownloadListener getListener() {
        return mDownloadListener;
    }

    @Override
    public long getTimeoutInNanos() {
        return mTimeoutInNanos;
    }

    @Override
    @Nonnull
    public DownloadRequestPriority getPriority() {
        return mPriority;
    }

    @Override
    @Nonnull
    public DownloadRequestPriority getEnqueuePriority() {
        // Read once into a local, so the null check and the return see the same value.
        final DownloadRequestPriority enqueuePriority = mEnqueuePriority;
        if (enqueuePriority != null) {
            return enqueuePriority;
        }
        return mPriority;
    }

    @Override
    public void setEnqueuePriority(@Nonnull final DownloadRequestPriority enqueuePriority) {
        // Rejects null, so once set the enqueue priority cannot be cleared back to the fallback on
        // mPriority.
        mEnqueuePriority = Preconditions.checkNotNull(enqueuePriority, "enqueuePriority");
    }

    @Override
    public boolean shouldDisableCompression() {
        return mShouldDisableCompression;
    }

    @Override
    public boolean shouldUncompressResponse() {
        return mShouldUncompressResponse;
    }

    @Override
    public boolean shouldUseHttpResponseCache() {
        return mShouldUseHttpResponseCache;
    }

    @Override
    public boolean shouldAllowHttpRedirects() {
        return mShouldAllowHttpRedirects;
    }

    @Override
    public boolean shouldPersistHttpRedirects() {
        return mShouldPersistHttpRedirects;
    }

    @Override
    @Nullable
    public AccessTokenRetrievalPolicy getAccessTokenRetrievalPolicy() {
        return mAccessTokenRetrievalPolicy;
    }

    @Override
    public Supplier<EdgeDeliveryToken> getAccessTokenSupplier() {
        // Always null: this request holds no edge delivery token supplier.
        return null;
    }

    /**
     * Nothing to reset, since no supplier is held.
     */
    @Override
    public void resetAccessTokenSupplier(EdgeDeliveryToken initToken) {
        // no op
    }

    @Override
    @Nullable
    public EdgeDeliveryTokenAuthListener getEdgeDeliveryTokenAuthListener() {
        return null;
    }

    @Override
    public long getExpectedDownloadSize() {
        // Always -1; this class knows no expected size.
        return -1;
    }

    @Override
    public int getStatsTag() {
        // Uses the shared base tag 0x10000000, the same as any request that does not override it.
        return BASE_STATS_TAG;
    }
}
