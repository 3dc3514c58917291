/*
 * Downloads the content of one request over an HttpURLConnection and passes the response stream to
 * the request's callback to be saved. call() checks for a data connection and has ConnectionOpener
 * build and configure the connection, which may follow 301/302 responses itself. It then accepts
 * only 200 or 206, wraps the body in a metering stream, and either buffers the whole body in a
 * pooled buffer or checks the Content-Length header. IOException and MediaException failures go
 * through fail(), which may ping a diagnostic URL before rethrowing them as download-service
 * exceptions. One stopwatch first times the wait for headers and is then restarted to time the
 * save, and the finally block reports it, closes the streams, disconnects, clears the socket tag
 * and returns the buffer.
 */
package com.amazon.avod.media.downloadservice.internal;

import android.net.TrafficStats;
import android.net.Uri;
import android.net.http.HttpResponseCache;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.DownloadCallback;
import com.amazon.avod.media.downloadservice.DownloadRequest;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.downloadservice.exceptions.InvalidCDNResponseException;
import com.amazon.avod.media.downloadservice.exceptions.NetworkIOException;
import com.amazon.avod.media.downloadservice.exceptions.NetworkResponseException;
import com.amazon.avod.media.downloadservice.exceptions.NetworkSocketConnectionException;
import com.amazon.avod.media.downloadservice.exceptions.NoDataConnectionException;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.media.framework.resources.SurgingBufferPool;
import com.amazon.avod.metrics.pmet.ValidatedCounterMetricBuilder;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.base.Ticker;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link java.util.concurrent.Callable} which downloads the content of a {@link com.amazon.avod.media.downloadservice.DownloadRequest}
 * and hands it as an {@link java.io.InputStream} to the request's {@link com.amazon.avod.media.downloadservice.DownloadCallback}.
 *
 * The response is wrapped in a {@link CancellableMeteringInputStream} so that cancellation can abort the download. Failures with an
 * {@link IOException} or {@link MediaException} are translated into the download service's exceptions.
 */
class DownloadCallableV1 extends DownloadCallable {

    /**
     * Holds connection settings fixed at construction and builds one configured HttpURLConnection
     * per call, so a single opener can serve many downloads.
     */
    static class ConnectionOpener {

        private final String mUserAgent;
        private final int mConnectTimeoutMillis;
        private final int mReadTimeoutMillis;
        /**
         * When true, every URL opened gets an amznDtid query parameter, and opening a connection
         * first blocks until the shared dependencies are initialised.
         */
        private boolean mIsEnabledDTIDInQueryParameter;
        private final MediaSystemSharedDependencies mMediaSystemSharedDependencies;
        private boolean mRequestGzipCompression;

        ConnectionOpener(@Nonnull final String userAgent, final int connectTimeoutMillis, final int readTimeoutMillis,
                final boolean isEnabledDTIDInQueryParameter, boolean isGzipCompressionEnabled) {
            this.mUserAgent = Preconditions.checkNotNull(userAgent, "userAgent");
            this.mConnectTimeoutMillis = connectTimeoutMillis;
            this.mReadTimeoutMillis = readTimeoutMillis;
            this.mIsEnabledDTIDInQueryParameter = isEnabledDTIDInQueryParameter;
            // Captured once here, but the device identity is read only after
            // waitForInitializationUninterruptibly has returned.
            this.mMediaSystemSharedDependencies = MediaSystemSharedDependencies.getInstance();
            this.mRequestGzipCompression = isGzipCompressionEnabled;
        }

        @Nonnull
        HttpURLConnection openConnection(@Nonnull final String url, @Nonnull final Map<String, String> headers,
                @Nonnull final Map<String, String> urlSuffixParams, final boolean disableCompression,
                final boolean shouldUseHttpResponseCache, @Nonnull final TimeSpan httpResponseCacheMaxAge,
                final boolean shouldAllowHttpRedirects, final boolean isInAppReDirectionEnabled,
                @Nullable final DownloadCallback downloadCallback, final boolean isRedirect) throws IOException {

            String urlWithAppendedParams = url;
            if (mIsEnabledDTIDInQueryParameter) {
                // Blocks without reacting to interrupts, so a download thread can stall here until
                // the shared dependencies finish initialising.
                mMediaSystemSharedDependencies.waitForInitializationUninterruptibly();

                Uri.Builder uriBuilder = Uri.parse(url)
                        .buildUpon()
                        .appendQueryParameter("amznDtid", mMediaSystemSharedDependencies.getDeviceIdentity().getDeviceTypeId());
                for (Map.Entry<String, String> stringEntry : urlSuffixParams.entrySet()) {
                    uriBuilder = uriBuilder.appendQueryParameter(stringEntry.getKey(), stringEntry.getValue());
                }
                urlWithAppendedParams = uriBuilder.build().toString();
            } else if (!urlSuffixParams.isEmpty()) {
                Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
                for (Map.Entry<String, String> stringEntry : urlSuffixParams.entrySet()) {
                    uriBuilder = uriBuilder.appendQueryParameter(stringEntry.getKey(), stringEntry.getValue());
                }
                urlWithAppendedParams = uriBuilder.build().toString();
            }
            // Uses the URL with appended params, otherwise the URL as given.
            final URL urlObj = new URL(urlWithAppendedParams);
            // openConnection does not connect yet, so every request property below must be set
            // before anything, such as getResponseCode, connects it.
            final HttpURLConnection urlConnection = (HttpURLConnection)urlObj.openConnection();

            urlConnection.setRequestProperty("User-Agent", mUserAgent);
            urlConnection.setConnectTimeout(mConnectTimeoutMillis);
            urlConnection.setReadTimeout(mReadTimeoutMillis);

            // When redirects are handled in-app, let the connection not follow them so the redirect response can be seen here
            urlConnection.setInstanceFollowRedirects(shouldAllowHttpRedirects && !isInAppReDirectionEnabled);
            // Set all the required headers
            for (Map.Entry<String, String> stringEntry : headers.entrySet()) {
                // Applied after User-Agent, so a User-Agent entry in the map replaces the
                // configured one, because setRequestProperty overwrites values.
                urlConnection.setRequestProperty(stringEntry.getKey(), stringEntry.getValue());
            }

            // Request identity encoding when compression is disabled, otherwise gzip if configured
            if (disableCompression) {
                // Set after the caller's headers, so it overrides any Accept-Encoding in the map;
                // when neither flag is set the map's value, if any, stays.
                urlConnection.setRequestProperty("Accept-Encoding", "identity");
            } else if (mRequestGzipCompression) {
                urlConnection.setRequestProperty("Accept-Encoding", "gzip");
            }

            // HttpResponseCache
            if (shouldUseHttpResponseCache) {
                urlConnection.setUseCaches(true);
                // The directive carries the max age's total seconds, formatted with %s, so the
                // response cache may serve entries up to that age.
                urlConnection.addRequestProperty(CACHE_CONTROL_HEADER,
                        String.format("max-age=%s", httpResponseCacheMaxAge.getTotalSeconds()));
            } else {
                urlConnection.setUseCaches(false);
            }
            if (isInAppReDirectionEnabled) {
                // getResponseCode sends the request now; only 301 and 302 are handled here, and
                // any other status, including other 3xx codes, is returned as is.
                final int responseCode = urlConnection.getResponseCode();

                // The redirect is followed by recursing on the Location header with isRedirect and
                // in-app redirection set, and the DTID and suffix parameters are appended again to
                // the new URL. The callback hears only from the final hop, with the URL that
                // reached a non-redirect response.
                if (HttpURLConnection.HTTP_MOVED_TEMP == responseCode || HttpURLConnection.HTTP_MOVED_PERM == responseCode) {
                    // Follow the redirect manually by opening a connection on the new location
                    return openConnection(urlConnection.getHeaderField("Location"), headers, urlSuffixParams, disableCompression,
                            shouldUseHttpResponseCache, httpResponseCacheMaxAge, shouldAllowHttpRedirects, true, downloadCallback,
                            true);
                } else if (isRedirect && downloadCallback != null) {
                    // Let the callback know the final URL reached after a redirect
                    downloadCallback.onDownloadRedirected(Uri.parse(url));
                }
            }
            // The caller owns this connection and must disconnect it.
            return urlConnection;
        }
    }

    /**
     * Header name used for the max-age directive when the response cache is requested.
     */
    private static final String CACHE_CONTROL_HEADER = "Cache-Control";

    private final ConnectionOpener mConnectionOpener;
    /**
     * The response cache installed when this is constructed, or null when none is installed; it is
     * used only to decide whether cache hits are logged.
     */
    private final HttpResponseCache mHttpResponseCache;

    DownloadCallableV1(@Nonnull final ConnectionOpener connectionOpener,
            @Nonnull final NetworkConnectionManager networkConnectionManager, @Nonnull final DownloadCompletedListener downloadCompletedListener,
            @Nonnull final DownloadRequest downloadRequest, @Nonnull final DownloadStatistics.DownloadStatisticsBuilder statisticsBuilder,
            @Nonnull final Ticker ticker, @Nonnull final SurgingBufferPool surgingBufferPool,
            final boolean shouldUseThrottledMeteringInputStream, final boolean shouldUseMeteringStream,
            @Nonnull final TimeSpan throttledMeteringInputStreamTimeThreshold, final boolean isHttpResponseCacheEnabled,
            final boolean failOnContentLengthMismatch, @Nonnull final String pingUrl, final boolean shouldPingServerAfterDownloadFailure,
            @Nonnull final TimeSpan httpResponseCacheMaxAge, final boolean socketTaggingEnabled) {

        super(networkConnectionManager, downloadCompletedListener, downloadRequest, statisticsBuilder, ticker, surgingBufferPool,
                shouldUseThrottledMeteringInputStream, shouldUseMeteringStream, throttledMeteringInputStreamTimeThreshold,
                isHttpResponseCacheEnabled, failOnContentLengthMismatch, pingUrl, shouldPingServerAfterDownloadFailure, httpResponseCacheMaxAge,
                socketTaggingEnabled);
        this.mConnectionOpener = Preconditions.checkNotNull(connectionOpener, "connectionOpener");
        this.mHttpResponseCache = HttpResponseCache.getInstalled();
    }

    /**
     * Returns null only when the save succeeds, because every caught failure goes to fail(), which
     * always throws.
     */
    @Override
    @Nullable
    public Void call() throws NetworkIOException, NetworkResponseException, MediaException,
            NoDataConnectionException, InvalidCDNResponseException, NetworkSocketConnectionException {
        HttpURLConnection urlConnection = null;
        GrowableBuffer intermediateGrowableBuffer = null;
        // Started before the connectivity check, so the first reading covers opening the
        // connection and waiting for response headers.
        final Stopwatch httpConnectionStopwatch = Stopwatch.createStarted(mTicker);

        try {
            // Check States, Get the Request and whether or not we disable compression
            if (!mNetworkConnectionManager.hasDataConnection()) {
                throw new NoDataConnectionException("Data connection unavailable");
            }

            final String urlString = mDownloadRequest.getUrl();
            final boolean disableCompression = mDownloadRequest.shouldDisableCompression();
            if (mSocketTaggingEnabled) {
                // Tags this thread's socket traffic with the request's stats tag; the finally
                // block clears it whether the download succeeds or fails.
                TrafficStats.setThreadStatsTag(mDownloadRequest.getStatsTag());
            }

            // Open a connection to the URL (use the HttpResponseCache if turned on) - we will check for content from the cache further on
            final String token = getToken(mDownloadRequest.getAccessTokenRetrievalPolicy());
            // The token, when present, goes in as a "token" query parameter. The response cache is
            // used only when both the global and per-request flags allow it, and
            // shouldPersistHttpRedirects turns on in-app redirect handling.
            urlConnection = mConnectionOpener.openConnection(urlString, mDownloadRequest.getHeaders(),
                    token != null ? Map.of("token", token) : Collections.emptyMap(),
                    disableCompression, mIsHttpResponseCacheEnabled && mDownloadRequest.shouldUseHttpResponseCache(),
                    mHttpResponseCacheMaxAge, mDownloadRequest.shouldAllowHttpRedirects(), mDownloadRequest.shouldPersistHttpRedirects(),
                    mDownloadRequest.getDownloadCallback(), false);

            PlayerDLog.devf("DownloadRequest downloading url: %s | headers: %s | expectedSizeKB: %d | timeoutMillis: %s", urlString,
                    mDownloadRequest.getHeaders(), (long)DataUnit.BYTES.toKiloBytes(mDownloadRequest.getExpectedDownloadSize()),
                    TimeUnit.NANOSECONDS.toMillis(mDownloadRequest.getTimeoutInNanos()));

            // Check Response Status, only HTTP 200 (OK) and 206 (Partial Content) are accepted
            final long expectedDownloadSize = mDownloadRequest.getExpectedDownloadSize();
            // Sends the request if the opener has not already done so while handling redirects.
            final int statusCode = urlConnection.getResponseCode();

            // Read before the status check so the source header can be carried in the
            // NetworkResponseException.
            final String xAmzSourceHeader = urlConnection.getHeaderField("x-amz-source");
            final String xAmzErrorSourceHead = urlConnection.getHeaderField("x-amz-error-source");

            // Stop the connection stopwatch and report the headers received
            mStatisticsBuilder.onHeadersReceived(httpConnectionStopwatch.stop().elapsed(TimeUnit.NANOSECONDS), urlConnection
                    .getHeaderFields(), mDownloadRequest.getUrl());

            // Any other status, such as 304 or 404, is rejected even when the server sent a body.
            if (statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_PARTIAL) {
                if (Objects.equals(xAmzErrorSourceHead, "edge")){
                    // Counted only when the error-source header is exactly "edge".
                    new ValidatedCounterMetricBuilder(EdgeDeliveryTokenAuthMetric.FRAGMENT_DOWNLOAD_FAILURE_EDGE).report();
                }
                throw new NetworkResponseException(String.format(Locale.US, "HttpGet failed for url: %s with response code %d and headers %s",
                        urlString, statusCode, urlConnection.getHeaderFields()), statusCode, xAmzSourceHeader);
            }
            // Cancellation is checked once the headers are in but before any body is read; the
            // resulting IOException still passes through fail().
            if (mIsCancelled) {
                throw new IOException(String.format(Locale.US, "Stream for %s has been cancelled already.", urlString));
            }

            // Unzip the response with a GZIPInputStream when it is gzip encoded and the request asks for uncompressed content
            final InputStream responseInputStream;
            // Decoded only when the server says gzip and the request asks for uncompressed data;
            // otherwise gzip bytes reach the callback unchanged.
            if ("gzip".equals(urlConnection.getContentEncoding()) && mDownloadRequest.shouldUncompressResponse()) {
                PlayerDLog.warnf("DownloadRequest %s response is compressed with gzip.", urlString);
                responseInputStream = new GZIPInputStream(urlConnection.getInputStream(), GZIP_INPUT_STREAM_BUFFER_SIZE_BYTES);
            } else {
                responseInputStream = urlConnection.getInputStream();
            }

            // Obtain the content length from the response headers
            long entityLength = getContentLengthLong(urlConnection);

            // Get the InputStream and Wrap it in our MeteringInputStream
            if ((entityLength > 0) && mShouldUseThrottledMeteringInputStream) {
                // The throttled stream needs a known positive length, so a missing or zero
                // Content-Length falls back to the plain metering stream.
                mCancellableStream = new CancellableThrottledMeteringInputStream(mDownloadRequest.getListener(), mDownloadRequest,
                        mStatisticsBuilder, responseInputStream, entityLength, mThrottledMeteringInputStreamTimeThreshold.getTotalMilliseconds());
            } else {
                mCancellableStream = new CancellableMeteringInputStream(mDownloadRequest.getListener(), mDownloadRequest, mStatisticsBuilder,
                        responseInputStream, entityLength);
            }

            // We are already accessing the URL instance connection, let's see if there is data cached in HttpResponseCache
            if (mIsHttpResponseCacheEnabled && mHttpResponseCache != null && mDownloadRequest.shouldUseHttpResponseCache()) {
                // Logging only: the body is read the same way whether or not the cache served it.
                final String respSource = urlConnection.getHeaderField("X-Android-Response-Source");
                if (respSource != null && respSource.contains("CACHE")) {
                    PlayerDLog.warnf("DownloadRequest HttpResponseCache hit url: %s | expectedSizeKB: %d | X-Android-Response-Source: %s",
                            urlString, (long)DataUnit.BYTES.toKiloBytes(mDownloadRequest.getExpectedDownloadSize()),
                            respSource);
                }
            }

            if (!disableCompression) {
                // Borrowed from the pool and returned in the finally block, on both success and
                // failure.
                intermediateGrowableBuffer = mSurgingBufferPool.requestResource();
                // The returned count is the number of bytes read; it bounds the replay below and
                // becomes the saved length in place of the header's value.
                final long actualContentLength = readFully(intermediateGrowableBuffer);
                // Close the network stream and re-wrap the buffered bytes for saving
                Closeables.closeQuietly(mCancellableStream);

                PlayerDLog.warnf("DownloadRequest %s not disabling compression, used double-buffering, entityLengthKB: %s", urlString,
                        (long)DataUnit.BYTES.toKiloBytes(actualContentLength));

                // An empty body is treated as a failure on this path, even when a 200 or 206
                // status was returned.
                if (actualContentLength == 0) {
                    throw new IOException("Failed to download compressed content.");
                }
                // The limit matters because the buffer's array can be larger than the data; for
                // example, a 65,536-byte array holding 40,000 bytes yields exactly 40,000 bytes.
                mCancellableStream = new CancellableMeteringInputStream(mDownloadRequest.getListener(),
                        mDownloadRequest, mStatisticsBuilder,
                        ByteStreams.limit(new ByteArrayInputStream(intermediateGrowableBuffer.getBuffer()), actualContentLength),
                        actualContentLength);
                // The saved length is the number of bytes actually read into the buffer
                entityLength = actualContentLength;
            } else {
                // getContentLengthLong returns -1 when the header is missing or unparsable, so
                // either case fails here.
                if (entityLength <= 0) {
                    // There is something wrong - CDN should always send Content-Length header if compression is not being used
                    mCancellableStream = null;
                    throw new IOException("Invalid content length is returned in the header.");
                }

                // Checked only when enabled and a size is expected; for example, expected 500,000
                // with a header of 499,000 throws, while an expected size of 0 skips the check.
                if (mFailOnContentLengthMismatch && expectedDownloadSize > 0 && entityLength != expectedDownloadSize) {
                    throw new InvalidCDNResponseException(
                            String.format(Locale.US, "Content length returned doesn't match the expected value. entityLength: %s" +
                                    " expectedDownloadSize: %s", entityLength, expectedDownloadSize));
                }
            }

            // Save the content to disk.
            httpConnectionStopwatch.reset().start();
            // The stopwatch restarted just above now times only the save, which the finally block
            // reports; the length is narrowed to int for the callback.
            mDownloadRequest.getDownloadCallback().save(mCancellableStream, (int) entityLength);
        } catch (final IOException | MediaException ex) {
            // fail() rethrows, possibly after a diagnostic ping, so the caller sees a
            // download-service exception or the original MediaException.
            fail(ex);
        } finally {
            // On a failure before the headers arrive the stopwatch is still running, so the
            // reported time runs up to this point.
            if (httpConnectionStopwatch.isRunning()) {
                httpConnectionStopwatch.stop();
            }

            // The reported time covers the save on success, or the header phase when a failure
            // came after the headers.
            mStatisticsBuilder.onConnectionClosed(httpConnectionStopwatch.elapsed(TimeUnit.NANOSECONDS));

            // At this point we can clean up the metering stream and the connection it wraps
            if (mCancellableStream != null) {
                // Closes whichever stream is current, either the network stream or the replay over
                // the buffer; clearing the field stops a later close from reaching a stale stream.
                Closeables.closeQuietly(mCancellableStream);
                mCancellableStream = null;
            }

            // This will ensure that the connection closes fully and does not persist
            if (urlConnection != null) {
                // Releases this connection's socket so it is not kept open after the download.
                urlConnection.disconnect();
            }

            if (mSocketTaggingEnabled) {
                TrafficStats.clearThreadStatsTag();
            }

            if (intermediateGrowableBuffer != null) {
                // Released only after the replay stream over its array has been closed just above.
                mSurgingBufferPool.releaseResource(intermediateGrowableBuffer);
            }
        }
        // The Callable's Void result; only the callback's side effects matter.
        return null;
    }

    /**
     * Parses the raw header. A missing header makes parseLong fail on null, so for example
     * "1048576" gives 1048576, while an absent or non-numeric value gives -1.
     */
    private static long getContentLengthLong(@Nonnull final HttpURLConnection urlConnection) {
        final String contentLength = urlConnection.getHeaderField("content-length");
        try {
            return Long.parseLong(contentLength);
        } catch (final Exception nex) {
            return -1;
        }
    }

    /**
     * Always ends by throwing: a MediaException is rethrown as is, a ConnectException becomes
     * NetworkSocketConnectionException, and any other exception becomes NetworkIOException, with
     * getNonnullErrorMessage supplying the message.
     */
    private void fail(@Nonnull final Exception e) throws NetworkIOException, MediaException, NetworkSocketConnectionException {
        // Optionally ping a server after a failure to help diagnose whether failures are caused by the server or our network stack
        if (!mIsCancelled && mShouldPingServerAfterDownloadFailure) {
            final String urlString = mDownloadRequest.getUrl();
            final String pingUrlString = mPingUrl;

            HttpURLConnection connection = null;

            try {
                // The ping sends no extra headers or parameters and skips the cache. It lets the
                // platform follow redirects and handles none in-app, so no callback is involved.
                connection = mConnectionOpener.openConnection(pingUrlString, Collections.emptyMap(), Collections.emptyMap(), false,
                        false, mHttpResponseCacheMaxAge, true, false, null, false);
                // Only logged: the ping's result or its IOException never replaces the exception
                // thrown below.
                final int responseCode = connection.getResponseCode();
                PlayerDLog.warnf("Download/processing failed for url %s, executing HttpGet request for %s responseCode: %d", urlString,
                        pingUrlString, responseCode);
            } catch (final IOException ex) {
                PlayerDLog.warnf("Failed to execute HttpGet request for %s " +
                        "(added to diagnose download timeouts), ErrorMessage: %s", pingUrlString, ex.getMessage());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        if (e instanceof MediaException) {
            throw (MediaException) e;
        } else if (e instanceof ConnectException) {
            throw new NetworkSocketConnectionException(getNonnullErrorMessage(e), e);
        }

        throw new NetworkIOException(getNonnullErrorMessage(e), e);
    }
}
