/*
 * Runs one HTTP download for a DownloadRequest and hands the bytes to the request's download
 * callback. call() checks connectivity and issues the request through the nested OkHttpRequester,
 * which builds the final URL, headers and cache policy. It then accepts only 200 or 206 and wraps
 * the body in a metering stream. If compression is disabled it streams straight to the callback
 * after a content-length check; otherwise it first copies the whole body into a pooled buffer to
 * learn its real length. IOException and MediaException failures pass through fail(), which may
 * ping a server and then rethrows them as download exceptions, while finally always records timing
 * and frees the stream, response, thread tag and buffer.
 */
package com.amazon.avod.media.downloadservice.internal;

import android.net.TrafficStats;
import android.net.Uri;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.media.TimeSpan;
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
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.annotation.Nonnull;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Uses state inherited from DownloadCallable (mCancellableStream, mIsCancelled, the flags and the
 * pool); only the OkHttp requester is specific to this subclass.
 */
class DownloadCallableV2 extends DownloadCallable {

    /**
     * The {@link OkHttpRequester} that is to be used for this download request.
     */
    private final OkHttpRequester mOkHttpRequester;

    /**
     * Compared with "gzip" through String.equals, so only that exact, case-sensitive header value
     * turns on gzip unwrapping.
     */
    private static final String HEADER_CONTENT_ENCODING = "Content-Encoding";

    DownloadCallableV2(@Nonnull OkHttpRequester okHttpRequester,
                       @Nonnull NetworkConnectionManager networkConnectionManager,
                       @Nonnull DownloadCompletedListener downloadCompletedListener,
                       @Nonnull DownloadRequest request,
                       @Nonnull DownloadStatistics.DownloadStatisticsBuilder statisticsBuilder,
                       @Nonnull Ticker ticker,
                       @Nonnull SurgingBufferPool surgingBufferPool,
                       boolean isSocketTaggingEnabled,
                       boolean isHttpResponseCacheEnabled,
                       @Nonnull TimeSpan httpResponseCacheMaxAge,
                       boolean shouldUseThrottledMeteringInputStream,
                       boolean failOnContentLengthMismatch,
                       @Nonnull String pingUrl,
                       boolean shouldPingServerAfterDownloadFailure,
                       @Nonnull TimeSpan throttledMeteringInputStreamTimeThreshold,
                       boolean shouldTrackStatistics) {
        super(networkConnectionManager, downloadCompletedListener, request, statisticsBuilder,
                ticker, surgingBufferPool, isSocketTaggingEnabled, isHttpResponseCacheEnabled,
                httpResponseCacheMaxAge, shouldUseThrottledMeteringInputStream, failOnContentLengthMismatch,
                pingUrl, shouldPingServerAfterDownloadFailure, throttledMeteringInputStreamTimeThreshold,
                shouldTrackStatistics);
        // Checks the requester when the object is built, so a null fails here with a named
        // NullPointerException rather than later inside call().
        mOkHttpRequester = Preconditions.checkNotNull(okHttpRequester, "okHttpRequester");
    }

    /**
     * This method makes a HTTP request to download an asset.
     * The steps involved in the downloading are checking for a data connection, executing the
     * request, checking the response code, and handing the content to the download callback.
     * On download failures it can also ping a server, independent of the primary download
     * step, to help diagnose download timeouts.
     */
    @Override
    public Void call() throws NetworkIOException, NetworkResponseException, MediaException,
            NoDataConnectionException, InvalidCDNResponseException, NetworkSocketConnectionException {
        // Driven by the injected ticker. It first times the wait until headers arrive and is then
        // reset to time the save into the callback.
        final Stopwatch connectionStopwatch = Stopwatch.createStarted(mTicker);
        long entityLength = 0;
        // Declared outside the try so the finally block can close the response and return the
        // buffer to the pool on every path.
        Response response = null;
        GrowableBuffer growableByteBuffer = null;

        try {
            // Fails before the thread is tagged or any request is made.
            if (!mNetworkConnectionManager.hasDataConnection()) {
                throw new NoDataConnectionException("Data connection unavailable");
            }

            final String url = mDownloadRequest.getUrl();
            final boolean disableCompression = mDownloadRequest.shouldDisableCompression();

            // The tag set here is cleared in finally, so it never stays on a thread that runs
            // other work later.
            if (mSocketTaggingEnabled) {
                TrafficStats.setThreadStatsTag(mDownloadRequest.getStatsTag());
            }

            // A null token simply leaves the "token" query parameter out.
            final String token = getToken(mDownloadRequest.getAccessTokenRetrievalPolicy());

            PlayerDLog.devf("DownloadRequestV2 downloading url: %s | headers: %s | "
                            + "expectedSizeKB: %d | timeoutMillis: %s",
                    url,
                    mDownloadRequest.getHeaders(),
                    (long)DataUnit.BYTES.toKiloBytes(mDownloadRequest.getExpectedDownloadSize()),
                    TimeUnit.NANOSECONDS.toMillis(mDownloadRequest.getTimeoutInNanos()));

            // Copies the request's parameters so that adding the token does not change the
            // request's own map.
            final Map<String, String> queryParameters = new HashMap<>(mDownloadRequest.getQueryParameters());

            if (token != null) {
                queryParameters.put("token", token);
            }

            // The response cache is used only when it is enabled globally and the request also
            // asks for it.
            response = mOkHttpRequester.getResponse(
                    url,
                    mDownloadRequest.getHeaders(),
                    queryParameters,
                    disableCompression,
                    mIsHttpResponseCacheEnabled && mDownloadRequest.shouldUseHttpResponseCache(),
                    mHttpResponseCacheMaxAge);

            // Must run before the body is read because it only inspects the prior response.
            if (mDownloadRequest.shouldPersistHttpRedirects()) {
                checkAndNotifyRedirect(response);
            }

            final long expectedDownloadSize = mDownloadRequest.getExpectedDownloadSize();

            final int responseCode = response.code();

            final String xAmazonSource = response.header("x-amz-source");
            final String xAmazonErrorSource = response.header("x-amz-error-source");
            // Stops the stopwatch here, so the reported time runs from call() entry to received
            // headers.
            mStatisticsBuilder.onHeadersReceived(
                    connectionStopwatch.stop().elapsed(TimeUnit.NANOSECONDS),
                    response.headers().toMultimap(),
                    mDownloadRequest.getUrl());

            // Only 200 and 206 count as success; for example 304 or 404 throws, and the
            // edge-failure metric is reported only when x-amz-error-source is exactly "edge".
            if ((responseCode != HttpURLConnection.HTTP_OK) && (responseCode != HttpURLConnection.HTTP_PARTIAL)) {
                if (Objects.equals(xAmazonErrorSource, "edge")) {
                    new ValidatedCounterMetricBuilder(EdgeDeliveryTokenAuthMetric.FRAGMENT_DOWNLOAD_FAILURE_EDGE).report();
                }

                throw new NetworkResponseException(String.format(Locale.US,
                        "DownloadCallableV2 HttpGet failed for url: %s with response code %d and headers %s",
                        url, responseCode, response.headers()),
                        responseCode,
                        xAmazonSource);
            }

            // Cancellation is checked after the headers arrive. The IOException goes through
            // fail(), which skips the diagnostic ping because mIsCancelled is set.
            if (mIsCancelled) {
                throw new IOException(String.format(Locale.US,
                        "DownloadCallableV2 Stream for %s has been cancelled already.",
                        url));
            }

            final ResponseBody responseBody = response.body();
            // A missing body is treated as empty. OkHttp reports contentLength as -1 when the
            // length is unknown, so entityLength can be -1 here.
            InputStream inputStream = (responseBody != null) ? responseBody.byteStream()
                    : new ByteArrayInputStream(new byte[0]);
            entityLength = (responseBody != null) ? responseBody.contentLength() : 0;

            if ("gzip".equals(response.header(HEADER_CONTENT_ENCODING)) &&
                    mDownloadRequest.shouldUncompressResponse()) {
                // Uncompress the gzipped stream
                PlayerDLog.warnf("DownloadRequestV2 %s response is compressed with gzip.", url);

                // entityLength keeps the header's length, which is the compressed size, so in the
                // buffered path it is replaced by the count actually read.
                inputStream = new GZIPInputStream(inputStream, GZIP_INPUT_STREAM_BUFFER_SIZE_BYTES);
            }

            // The throttled stream needs a known positive length; a length of 0 or -1 falls back
            // to the plain metering stream.
            if (entityLength > 0 && mShouldUseThrottledMeteringInputStream) {
                mCancellableStream = new CancellableThrottledMeteringInputStream(
                        mDownloadRequest.getListener(),
                        mDownloadRequest,
                        mStatisticsBuilder,
                        inputStream,
                        entityLength,
                        mThrottledMeteringInputStreamTimeThreshold.getTotalMilliseconds());
            } else {
                mCancellableStream = new CancellableMeteringInputStream(
                        mDownloadRequest.getListener(),
                        mDownloadRequest,
                        mStatisticsBuilder,
                        inputStream,
                        entityLength);
            }

            // A non-null cacheResponse means OkHttp answered from its cache. This is logged only
            // and does not change how the body is read.
            if (mIsHttpResponseCacheEnabled && mDownloadRequest.shouldUseHttpResponseCache()
                    && response.cacheResponse() != null) {
                PlayerDLog.warnf("DownloadRequestV2 OkHttpCache hit url: %s | expectedSizeKB: %d",
                        url,
                        (long) DataUnit.BYTES.toKiloBytes(mDownloadRequest.getExpectedDownloadSize()));
            }

            /*
             Download file content, when compression is disabled.
             */
            if (disableCompression) {
                // The direct path needs a positive length. For example, with expected 1000 and
                // entity 1200, it throws only when mFailOnContentLengthMismatch is on and the
                // expected size is above zero.
                if (entityLength > 0) {
                    if (mFailOnContentLengthMismatch && expectedDownloadSize > 0 &&
                            entityLength != expectedDownloadSize) {
                        throw new InvalidCDNResponseException(String.format(Locale.US,
                                "DownloadCallableV2 Content length returned doesn't match the expected "
                                        + "value. entityLength: %s expectedDownloadSize: %s",
                                entityLength,
                                expectedDownloadSize));
                    }
                } else {
                    // Nulling the field makes finally skip closing it; the body is still released
                    // by response.close().
                    mCancellableStream = null;
                    throw new IOException("DownloadCallableV2 Invalid content length is returned.");
                }
                //Okay, download the file content now
                connectionStopwatch.reset().start();

                mDownloadRequest.getDownloadCallback().save(mCancellableStream, (int)entityLength);
            } else {
                // Compression was not disabled, so read the whole response into a buffer first
                // to learn its real length, then hand the buffered content to the callback.
                growableByteBuffer = mSurgingBufferPool.requestResource();

                // readFully's return value, the count of bytes read, replaces the header length,
                // which may be -1 or the compressed size.
                entityLength = readFully(growableByteBuffer);

                // Closes the network stream once it has been buffered; the in-memory stream that
                // replaces it is closed in finally.
                Closeables.closeQuietly(mCancellableStream);

                PlayerDLog.warnf("DownloadRequestV2 %s not disabling compression, used double-buffering, " +
                        "entityLengthKB: %s", url, (long)DataUnit.BYTES.toKiloBytes(entityLength));

                if (entityLength == 0) {
                    throw new IOException("DownloadCallableV2 Failed to download compressed content.");
                }

                // The pooled buffer can be larger than the data, so ByteStreams.limit stops the
                // reader at entityLength and trailing bytes are never delivered.
                mCancellableStream = new CancellableMeteringInputStream(
                        mDownloadRequest.getListener(),
                        mDownloadRequest,
                        mStatisticsBuilder,
                        ByteStreams.limit(new ByteArrayInputStream(growableByteBuffer.getBuffer()), entityLength),
                        entityLength);

                connectionStopwatch.reset().start();

                mDownloadRequest.getDownloadCallback().save(mCancellableStream, (int)entityLength);

            }
        } catch (final IOException | MediaException e) {
            fail(e);
        } finally {
            // The stopwatch is already stopped if the failure came after the headers and before
            // the restart; Guava's stop() would throw on a stopped watch.
            if (connectionStopwatch.isRunning()) {
                connectionStopwatch.stop();
            }
            // On failure this reports whichever span was being timed when the error occurred.
            mStatisticsBuilder.onConnectionClosed(connectionStopwatch.elapsed(
                    TimeUnit.NANOSECONDS));

            if (mCancellableStream != null) {
                Closeables.closeQuietly(mCancellableStream);
                mCancellableStream = null;
            }

            if (response != null) {
                // Closing the response releases its connection and body even when the stream field
                // was nulled or never created.
                response.close();
            }

            if (mSocketTaggingEnabled) {
                TrafficStats.clearThreadStatsTag();
            }

            if (growableByteBuffer != null) {
                // Returns the buffer taken in the compressed path; it is non-null only if
                // requestResource ran.
                mSurgingBufferPool.releaseResource(growableByteBuffer);
            }

        }

        return null;
    }

    /**
     * Always ends by throwing. The optional ping runs first and its own failures are only logged,
     * so the original error is what the caller sees.
     */
    private void fail(@Nonnull final Exception e) throws NetworkIOException, MediaException,
            NetworkSocketConnectionException {
        if (!mIsCancelled && mShouldPingServerAfterDownloadFailure) {
            final String url = mDownloadRequest.getUrl();
            // Ping a server to help diagnose download timeouts; this only runs after a failure.
            final String pingUrl = mPingUrl;

            // The ping sends no headers or parameters, allows gzip and forces the network. It
            // still goes through getResponse, so amznDtid is appended when that option is on, and
            // try-with-resources closes it.
            try (final Response pingResponse = mOkHttpRequester.getResponse(
                    pingUrl,
                    Collections.emptyMap(),
                    Collections.emptyMap(),
                    false,
                    false,
                    mHttpResponseCacheMaxAge)) {
                PlayerDLog.warnf("DownloadCallableV2 Download/processing failed for url %s, "+
                                                       "executing HttpGet request for %s " +
                                                       "responseCode: %d", url, pingUrl, pingResponse.code());
            } catch (IOException ioException) {
                PlayerDLog.warnf("DownloadCallableV2 Failed to execute HttpGet request for %s " +
                                                          "(added to diagnose download timeouts), ErrorMessage: %s",
                        pingUrl, ioException.getMessage());
            }
        }
        // MediaException is rethrown unchanged. ConnectException, a subclass of IOException, is
        // checked before the general IOException case so socket-connect failures get their own
        // type.
        if (e instanceof MediaException) {
            throw (MediaException)e;
        } else if (e instanceof ConnectException) {
            throw new NetworkSocketConnectionException(getNonnullErrorMessage(e), e);
        } else {
            throw new NetworkIOException(getNonnullErrorMessage(e), e);
        }
    }
    /**
     * Looks only at the immediate prior response, so in a redirect chain only the last 301 or 302
     * hop is reported; 307 and 308 are ignored.
     */
    private void checkAndNotifyRedirect(@Nonnull final Response response) {
        final Response priorResponse = response.priorResponse();
        if (priorResponse != null && (priorResponse.code() == HttpURLConnection.HTTP_MOVED_TEMP
                || priorResponse.code() == HttpURLConnection.HTTP_MOVED_PERM)) {
            final String location = priorResponse.header("Location");
            mDownloadRequest.getDownloadCallback().onDownloadRedirected(Uri.parse(location));
        }
    }

    /**
     * Holds the client, user agent and flags fixed at construction; each getResponse call builds
     * and executes a new request without changing that state.
     */
    static class OkHttpRequester {
        private final OkHttpClient mOkHttpClient;
        private final String mUserAgent;
        private final MediaSystemSharedDependencies mMediaSystemSharedDependencies;
        private boolean mIsEnabledDTIDInQueryParameter;
        private boolean mRequestGzipCompression;

        OkHttpRequester(@Nonnull final OkHttpClient okHttpClient,
                        @Nonnull final String userAgent,
                        final boolean isEnabledDTIDInQueryParameter,
                        final boolean requestGzipCompression) {
            mOkHttpClient = Preconditions.checkNotNull(okHttpClient, "okHttpClient");
            mUserAgent = Preconditions.checkNotNull(userAgent, "userAgent");
            mIsEnabledDTIDInQueryParameter = isEnabledDTIDInQueryParameter;
            // Takes the shared singleton once; its device identity is only read after
            // initialization is awaited in getResponse.
            mMediaSystemSharedDependencies = MediaSystemSharedDependencies.getInstance();
            mRequestGzipCompression = requestGzipCompression;
        }

        @Nonnull
        Response getResponse(@Nonnull final String url,
                             @Nonnull final Map<String, String> headers,
                             final Map<String, String> queryParameters,
                             final boolean disableCompression,
                             final boolean isHttpResponseCacheEnabled,
                             @Nonnull final TimeSpan httpResponseCacheMaxAge) throws IOException {
            String urlWithQueryParameters = url;
            // Blocks until the shared dependencies are initialized, then puts amznDtid first,
            // followed by the request's parameters in map iteration order.
            if (mIsEnabledDTIDInQueryParameter) {
                mMediaSystemSharedDependencies.waitForInitializationUninterruptibly();
                Uri.Builder uriBuilder = Uri.parse(url)
                        .buildUpon()
                        .appendQueryParameter("amznDtid",
                                              mMediaSystemSharedDependencies.getDeviceIdentity().getDeviceTypeId());
                // Query parameters, including any token, are appended after the device type id.
                for(Map.Entry<String, String> entry : queryParameters.entrySet()) {
                    uriBuilder = uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
                urlWithQueryParameters = uriBuilder.build().toString();
            } else if (queryParameters != null && !queryParameters.isEmpty()) {
                Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
                for (Map.Entry<String, String> entry : queryParameters.entrySet()) {
                    uriBuilder = uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
                urlWithQueryParameters = uriBuilder.build().toString();
            }

            // A malformed URL throws MalformedURLException, an IOException, which call() passes to
            // fail().
            final URL aUrl = new URL(urlWithQueryParameters);

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(aUrl);
            // header() replaces earlier values, so a "User-Agent" entry in the caller's headers
            // overrides mUserAgent.
            requestBuilder.header("User-Agent", mUserAgent);
            for (final Map.Entry<String, String> header : headers.entrySet()) {
                requestBuilder.header(header.getKey(), header.getValue());
            }
            // Set after the caller's headers, so this Accept-Encoding wins. When it is set
            // explicitly, OkHttp does not unzip the body itself, which is why call() checks
            // Content-Encoding.
            if (disableCompression) {
                requestBuilder.header("Accept-Encoding", "identity");
            } else if (mRequestGzipCompression) {
                requestBuilder.header("Accept-Encoding", "gzip");
            }

            // maxAge lets OkHttp serve a stored response up to the configured age in whole
            // minutes. FORCE_NETWORK makes every request go to the server.
            if (isHttpResponseCacheEnabled) {
                // Allow Okhttp to serve cached responses
                final CacheControl cacheControl = new CacheControl.Builder()
                        .maxAge(httpResponseCacheMaxAge.getTotalMinutes(),
                                TimeUnit.MINUTES)
                        .build();
                requestBuilder.cacheControl(cacheControl);
            } else {
                // To disable Okhttp from serving cached responses
                requestBuilder.cacheControl(CacheControl.FORCE_NETWORK);
            }

            // execute() blocks until headers arrive; the caller owns the returned Response and
            // must close it.
            return mOkHttpClient.newCall(requestBuilder.build()).execute();
        }
    }
}
