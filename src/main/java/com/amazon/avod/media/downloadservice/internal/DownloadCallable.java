package com.amazon.avod.media.downloadservice.internal;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.urlvending.AccessTokenRetrievalPolicy;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.DownloadRequest;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.downloadservice.EdgeDeliveryTokenAuthListener;
import com.amazon.avod.media.downloadservice.exceptions.InvalidCDNResponseException;
import com.amazon.avod.media.downloadservice.exceptions.NetworkIOException;
import com.amazon.avod.media.downloadservice.exceptions.NetworkResponseException;
import com.amazon.avod.media.downloadservice.exceptions.NetworkSocketConnectionException;
import com.amazon.avod.media.downloadservice.exceptions.NoDataConnectionException;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.executors.TimeoutTask;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.media.framework.resources.SurgingBufferPool;
import com.amazon.avod.threading.ExecutorBuilder;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Ticker;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * An abstract {@link TimeoutTask.TimeoutCallable} subclass of the Download Service which reads a file in batches
 * off the network and writes them to the output buffer.
 */
abstract class DownloadCallable implements TimeoutTask.TimeoutCallable<Void> {

    /**
     * HTTP Accept-Encoding header
     */
    protected static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";

    /**
     * Gzip encoding value
     */
    protected static final String ENCODING_GZIP = "gzip";

    /**
     * Identity encoding value
     */
    protected static final String ENCODING_IDENTITY = "identity";

    /**
     * HTTP Content-Length header
     */
    protected static final String CONTENT_LENGTH_HEADER_FIELD = "content-length";

    /**
     * HTTP Location header
     */
    protected static final String LOCATION_HEADER_FIELD = "Location";

    /**
     * HTTP User-Agent header
     */
    protected static final String HEADER_USER_AGENT = "User-Agent";

    /**
     * The AOSP specific HTTP response header which indicates whether an HTTP response comes
     * from the OkHttp cache or the network.
     */
    protected static final String X_ANDROID_RESPONSE_SOURCE_HEADER = "X-Android-Response-Source";

    /**
     * The AOSP specific HTTP response header value which indicates that an HTTP response
     * has come from the OkHttp cache and *not* from the network.
     */
    protected static final String X_ANDROID_RESPONSE_SOURCE_CACHED = "CACHE";

  /**
   * Used for tagging an amazon CDN error response - e.g in the case of edge delivery token exchange.
   * Generally, when we hit the endpoint that we expect, we will receive a 302 with a location
   * header. In the case of an error, however, we receive a 40X response with a different json
   * body. We add the X_AMZ_ERROR_SOURCE_HEADER tag to either
   * the response or request to define when the error came from AMZN and not from the local origin.
   */
    protected static final String X_AMZ_ERROR_SOURCE_HEADER = "x-amz-error-source";

  /**
     * The value that is set for the {@link #X_AMZ_ERROR_SOURCE_HEADER} header when an error
     * response was caused by edge.
     */
    protected static final String EDGE_DELIVERY_ERROR_SOURCE = "edge";

  /**
     * Amazon CDN specific header for indicating which amazon CDN served this repsonse.
     */
    protected static final String X_AMZ_SOURCE_HEADER_FIELD = "x-amz-source";

    /**
     * Parameter to turn on amazon dtid tracking in CDN
     */
    protected static final String AMZN_DTID_QUERY_PARAM = "amznDtid";

    /**
     * Parameter in an edge delivery token which represents the DLSS token from edge delivery service which is used by files origin to
     * verify access to the asset file
     */
     protected static final String EDGE_DELIVERY_TOKEN_KEY = "token";

    /** Buffer size, in bytes, for gzip input streams. */
    protected static final int GZIP_INPUT_STREAM_BUFFER_SIZE_BYTES = (int) DataUnit.MEGABYTES.toBytes(2.0F);

    /** The {@link DownloadRequest} to work off of for this particular {@code DownloadCallable}. */
    @Nonnull
    protected final DownloadRequest mDownloadRequest;

    /** The {@link NetworkConnectionManager} for checking connectivity. */
    @Nonnull
    protected final NetworkConnectionManager mNetworkConnectionManager;

    /** The {@link DownloadCompletedListener} which will be notified when this task completes. */
    @Nonnull
    protected final DownloadCompletedListener mCompletedListener;

    /** The {@link DownloadStatistics.DownloadStatisticsBuilder} for this particular download task's metrics */
    @Nonnull
    protected final DownloadStatistics.DownloadStatisticsBuilder mStatisticsBuilder;

    /** The {@link Ticker} object that will be used to track download progress */
    @Nonnull
    protected final Ticker mTicker;

    /** The {@link SurgingBufferPool} from which downloads will acquire buffers to read to*/
    @Nonnull
    protected final SurgingBufferPool mSurgingBufferPool;

    /**
     * The single-threaded {@link ExecutorService} on which edge delivery tokens are fetched
     * in parallel with the download.
     */
    protected static final ExecutorService TOKEN_EXCHANGE_EXECUTOR =
            ExecutorBuilder.newBuilder("DownloadCallable-TokenExchange").withFixedThreadPoolSize(1)
                    .allowCoreThreadExpiry().build();

    /** Whether Download Service sockets should be tagged. */
    protected final boolean mSocketTaggingEnabled;

    /** Defines whether or not a {@link ThrottledMeteringInputStream} should be used instead of a {@link MeteringInputStream}. */
    protected final boolean mShouldUseThrottledMeteringInputStream;

    /** Must be set when {@link #mShouldUseThrottledMeteringInputStream} is {@code true}. */
    @Nonnull
    protected final TimeSpan mThrottledMeteringInputStreamTimeThreshold;

    /** Defines whether or not a {@link ContentLengthMismatchException} should be thrown when there is a content length mismatch. */
    protected final boolean mFailOnContentLengthMismatch;

    /** Marker value for an invalid or unknown content length. */
    protected static final long INVALID_CONTENT_LENGTH = -1;

    /** Whether we should ping the server after a download failure to check connectivity. */
    protected final boolean mShouldPingServerAfterDownloadFailure;

    /** The URL to ping after a download failure. */
    @Nonnull
    protected final String mPingUrl;

    /**
     * The {@link CancellableMeteringInputStream} which wraps the connection's input stream
     * and is used by the {@link MediaNetworkExecutor} to help cancel the
     * read of the InputStream in case the task times out.
     */
    protected volatile CancellableMeteringInputStream mCancellableStream = null;

    /**
     * Whether or not the HTTP Response Cache is enabled.
     */
    protected final boolean mIsHttpResponseCacheEnabled;

    /**
     * The maximum age that an HTTP response which is retrieved from the cache is allowed to be. If
     * the "max-age" cache control header on the response is /less than/ mHttpRequestMaxAge, then
     * we will retrieve the cached version of the response; otherwise we will retrieve a fresh
     * response.  It is also used with the "max-stale" cache control header to let us retrieve a
     * stale file from the cache if the network fails.
     */
    @Nonnull
    protected final TimeSpan mHttpResponseCacheMaxAge;

    /** When true, request timeouts will be enforced rather than hinted. */
    protected final boolean mAreRequestTimeoutsStrictlyEnforced;

  /**
   * Set only by the PARALLELIZE path in getToken and null otherwise. It is volatile so the write
   * is visible to other threads that read it.
   */
  protected volatile Future<?> mTokenFuture;

    /** A flag representing whether this DownloadRequest has been cancelled. */
    protected volatile boolean mIsCancelled = false;

    /**
     * Guards the completed listener so it is called at most once, even though both onCancel (with
     * strict timeouts) and postRun try to notify it, possibly from different threads.
     */
    private AtomicBoolean mIsDownloadCompletedListenerCalled = new AtomicBoolean(false);

    /**
     * Creates and instance of a {@code DownloadCallable} for use in the {@link MediaNetworkExecutor}
     * to prevent runaway tasks.
     *  @param downloadRequest The {@link DownloadRequest}
     *
     * @param downloadCompletedListener The {@link DownloadCompletedListener} which will be notified
     *                                  when this task completes, regardless of the reason.
     * @param statisticsBuilder The {@link DownloadStatistics.DownloadStatisticsBuilder} which collects data about this run.
     * @param networkConnectionManager The {@link NetworkConnectionManager} for checking connectivity.
     * @param ticker The {@link Ticker} object that will be used to track download progress.
     * @param surgingBufferPool The {@link SurgingBufferPool} from which downloads will acquire buffers.
     * @param socketTaggingEnabled Tag the Downloader sockets.
     * @param shouldUseThrottledMeteringInputStream Flag for the type of metering input stream to use.
     * @param throttledMeteringInputStreamTimeThreshold Sample period for the throttled metering input stream.
     * @param failOnContentLengthMismatch Flag for failing on a content length mismatch.
     * @param shouldPingServerAfterDownloadFailure Flag for ping enabled.
     * @param pingUrl The URL to ping.
     * @param isHttpResponseCacheEnabled Flag for HTTP response cache.
     * @param httpResponseCacheMaxAge Max age of cached given TimeSpan.
     * @param areRequestTimeoutsStrictlyEnforced Flag for strictly enforcing request timeouts.
     */
    DownloadCallable(final @Nonnull NetworkConnectionManager networkConnectionManager,
                     final @Nonnull DownloadCompletedListener downloadCompletedListener,
                     final @Nonnull DownloadRequest downloadRequest,
                     final @Nonnull DownloadStatistics.DownloadStatisticsBuilder statisticsBuilder,
                     final @Nonnull Ticker ticker,
                     final @Nonnull SurgingBufferPool surgingBufferPool,
                     final boolean socketTaggingEnabled,
                     final boolean shouldUseThrottledMeteringInputStream,
                     final @Nonnull TimeSpan throttledMeteringInputStreamTimeThreshold,
                     final boolean failOnContentLengthMismatch,
                     final boolean shouldPingServerAfterDownloadFailure,
                     final @Nonnull String pingUrl,
                     final boolean isHttpResponseCacheEnabled,
                     final @Nonnull TimeSpan httpResponseCacheMaxAge,
                     final boolean areRequestTimeoutsStrictlyEnforced) {
        // Each required argument fails fast with a NullPointerException naming the parameter; the
        // boolean flags need no check.
        mNetworkConnectionManager = Preconditions.checkNotNull(networkConnectionManager, "networkConnectionManager");
        mCompletedListener = Preconditions.checkNotNull(downloadCompletedListener, "listener");
        mDownloadRequest = Preconditions.checkNotNull(downloadRequest, "request");
        mStatisticsBuilder = Preconditions.checkNotNull(statisticsBuilder, "statisticsBuilder");
        mTicker = Preconditions.checkNotNull(ticker, "ticker");
        mSurgingBufferPool = Preconditions.checkNotNull(surgingBufferPool, "surgingBufferPool");
        mSocketTaggingEnabled = socketTaggingEnabled;
        mShouldUseThrottledMeteringInputStream = shouldUseThrottledMeteringInputStream;
        // Required to be non-null even when the throttled metering stream is turned off.
        mThrottledMeteringInputStreamTimeThreshold = Preconditions.checkNotNull(
                throttledMeteringInputStreamTimeThreshold, "throttledMeteringInputStreamTimeThreshold");
        mFailOnContentLengthMismatch = failOnContentLengthMismatch;
        mShouldPingServerAfterDownloadFailure = shouldPingServerAfterDownloadFailure;
        mPingUrl = Preconditions.checkNotNull(pingUrl, "pingUrl");
        mIsHttpResponseCacheEnabled = isHttpResponseCacheEnabled;
        mHttpResponseCacheMaxAge = Preconditions.checkNotNull(httpResponseCacheMaxAge, "httpResponseCacheMaxAge");
        mAreRequestTimeoutsStrictlyEnforced = areRequestTimeoutsStrictlyEnforced;
    }

    /**
     * @return {@link DownloadRequest#getTimeoutInNanos()}
     */
    @Override
    public long getTimeoutInNanos() {
        // The task timeout is taken directly from the request, so each request controls how long
        // its callable may run.
        return mDownloadRequest.getTimeoutInNanos();
    }

    /**
     * Since this is a runnable and it's part of the download service, we are going to stop it
     * from downloading, and close the connection should {@link #onCancel()} be called on
     * the currently executing {@link DownloadCallable}.
     *
     * <P>Please see {@link #mCancellableStream} for more information about cancelling.
     */
    @Override
    public void onCancel() {
        // Reads the volatile field once so the null check and cancel() act on the same stream even
        // if the field is reassigned meanwhile.
        final CancellableMeteringInputStream cancellableStream = mCancellableStream;
        if (cancellableStream != null) {
            cancellableStream.cancel();
        }
        // The stream is cancelled before the flag is set, so a reader blocked in readFully sees
        // the cancelled stream on its next check.
        mIsCancelled = true;
        // With strict timeouts the listener is told at cancel time instead of waiting for postRun;
        // the AtomicBoolean then turns the later postRun call into a no-op.
        if (mAreRequestTimeoutsStrictlyEnforced) {
            notifyDownloadComplete();
        }
    }

    /**
     * Always notifies the listener after the run, unless a strict cancel already did so.
     */
    @Override
    public void postRun() {
        notifyDownloadComplete();
    }

    /**
     * Notify the download completed listener if they have not been notified already.
     */
    private void notifyDownloadComplete() {
        // compareAndSet lets exactly one caller through; any later call, from either path, does
        // nothing.
        if (mIsDownloadCompletedListenerCalled.compareAndSet(false, true)) {
            mCompletedListener.onDownloadComplete(mDownloadRequest, mStatisticsBuilder.build());
        }
    }

    /**
     * Reads a stream fully, generating a byte array and doubling its size as necessary, stopping
     * when the file is fully read from the stream.  It throws when the stream was flagged as
     * cancelled.
     *
     * <p>In practice, this is almost certainly going to be used against an {@code InputStream}
     * which has a timeout set on it, e.g. via {@link CancellableMeteringInputStream} or similar.
     */
    int readFully(final @Nonnull GrowableBuffer buffer) throws IOException {
        byte[] bytes = buffer.getBuffer();
        int totalBytesRead = 0;

        // The first pass adds a readCount of 0, and each later read fills only the unused tail of
        // the array; a read of -1 ends the loop. mCancellableStream must be set before this is
        // called.
        for (int readCount = 0; readCount != -1; readCount = mCancellableStream.read(bytes, totalBytesRead, bytes.length - totalBytesRead)) {
            totalBytesRead += readCount;
            // Once the array is full it is doubled, so the next read always has room. For example,
            // a 4-byte array filled by one read of 4 becomes 8 bytes, and the next read starts at
            // offset 4 with length 4.
            if (totalBytesRead >= bytes.length) {
                buffer.doubleSize();

                // The buffer gets doubled each time. The first time it's called, we get bytes from the original size.
                // Every time we need to extend it we get the bytes of the current size.  This is necessary because
                // we don't track how big the buffer "is" when we are reading from it, but rather how much of the buffer
                // is "meaningful", and the doubling is only useful when the clients of buffer can determine how much
                // of it is "meaningful" (as we do here).
                bytes = buffer.getBuffer();
            }
            // Checked after every read, so a cancelled download fails with an IOException instead
            // of returning partial data as a complete read.
            if (mCancellableStream.isCancelled()) {
                throw new IOException("Cancelled while reading from stream!");
            }
        }
        // Only the first totalBytesRead bytes of the buffer hold data; the array itself may be
        // larger.
        return totalBytesRead;
    }

    /**
     * Helper method to get the exception message if non-null, or the class's simple name otherwise
     */
    @Nonnull
    protected static String getNonnullErrorMessage(final @Nonnull Exception e) {
        Preconditions.checkNotNull(e, "e");
        // Falls back to the class name when the message is null, e.g. a SocketTimeoutException
        // with no message yields "SocketTimeoutException", so callers always get a non-null
        // string.
        final String readTimeoutString = e.getMessage();
        if (readTimeoutString != null) {
            return readTimeoutString;
        } else {
            return e.getClass().getSimpleName();
        }
    }

  /**
   *
   * @param tokenRetrievalPolicy Policy defining whether, when and how to get the token
   * @return the edge delivery auth token for this download, or null when it is not fetched synchronously
   * @throws ContentException thrown when a content issue occurs in this method
   */
  protected String getToken(final @Nullable AccessTokenRetrievalPolicy tokenRetrievalPolicy) throws ContentException {
    // A null policy is treated the same as NONE, and no token is fetched.
    if (tokenRetrievalPolicy == null || tokenRetrievalPolicy.equals(AccessTokenRetrievalPolicy.NONE)) {
      PlayerDLog.devf("Download type unknown or NONE. Will not get edge delivery access token");
      return null;
    } else if (tokenRetrievalPolicy.equals(AccessTokenRetrievalPolicy.PARALLELIZE)) {
      // The token is fetched on the shared single-threaded executor while the download proceeds.
      // Null is returned at once, and the result is only reachable through mTokenFuture. Because
      // the executor is static, token exchanges from all callables run one at a time.
      mTokenFuture = TOKEN_EXCHANGE_EXECUTOR.submit(this::getEdgeDeliveryToken);
      return null;
    } else if (tokenRetrievalPolicy.equals(AccessTokenRetrievalPolicy.SERIALIZE)) {
      // Blocks the calling thread until the token supplier returns.
      return getEdgeDeliveryToken();
    } else {
      // Any other policy value also yields no token.
      return null;
    }
  }

  /**
   * Gets the edge delivery token for this download.
   *
   * @return the edge delivery auth token for this download
   * @throws ContentException thrown when a content issue occurs in this method
   **/
  protected synchronized String getEdgeDeliveryToken() throws ContentException {
    // The method is synchronized on this callable, so a parallel fetch and a serialized fetch for
    // the same download never run at the same time.
    String authToken;
    try {
      // The supplier may do a blocking token exchange, so this must run off the main thread.
      // PARALLELIZE runs it on the executor, and SERIALIZE runs it on the caller's thread.
      Preconditions2.checkNotMainThread();
      // Will throw EdgeDeliveryRefreshTokenExpiredException if refresh token is expired.
      final Supplier<EdgeDeliveryToken> edgeDeliveryAccessTokenSupplier = mDownloadRequest.getAccessTokenSupplier();
      if (edgeDeliveryAccessTokenSupplier == null) {
        PlayerDLog.devf("Content url %s doesn't have an associated edge delivery access token supplier.", mDownloadRequest.getUrl());
        return null;
      }
      // Get the token
      final EdgeDeliveryToken edgeDeliveryToken = edgeDeliveryAccessTokenSupplier.get();
      if (edgeDeliveryToken == null) {
        PlayerDLog.devf("Content Url %s has an associated edge delivery access token supplier, but does not have an edge delivery token.", mDownloadRequest.getUrl());
        return null;
      }
      // If it is stale, report the exchange metric and reset the supplier.
      final long nextRefreshEpochTime = edgeDeliveryToken.getNextRefreshTime();
      // The token is read before any reset, so this download still uses it even when it is past
      // its refresh time. The reset only affects later calls.
      authToken = edgeDeliveryToken.getToken();
      // A refresh happens only when the token asks for one and the current time in epoch millis is
      // past nextRefreshEpochTime; a token that is merely old but not flagged is reused as is.
      if (edgeDeliveryToken.getShouldRefresh() && DateTime.now().getMillis() > nextRefreshEpochTime) {
        PlayerDLog.logf("Edge delivery access token is past due next refresh epoch time %d. Resetting token supplier.",
                nextRefreshEpochTime);
        final EdgeDeliveryToken.TokenExchangeMetrics tokenExchangeMetrics = edgeDeliveryToken.getMetrics();
        final EdgeDeliveryTokenAuthListener edgeDeliveryTokenAuthListener = mDownloadRequest.getEdgeDeliveryTokenAuthListener();
        if (tokenExchangeMetrics == null) {
          PlayerDLog.devf("No edge delivery token auth metric to report. Will not report metric.");
        } else if (edgeDeliveryTokenAuthListener == null) {
          PlayerDLog.devf("No edge delivery auth listener on this request. Will not report metric.");
        } else {
          // The metric is reported only when both the metrics and an auth listener are present;
          // otherwise it is skipped with a log line.
          edgeDeliveryTokenAuthListener.onTokenExchangeAttempt(tokenExchangeMetrics.getMetric().name(), tokenExchangeMetrics.getValue());
        }
        // The stale token is passed in so the request's supplier can be reset, leading to a fresh
        // token on the next call.
        mDownloadRequest.resetAccessTokenSupplier(edgeDeliveryToken);
      }
      PlayerDLog.devf("Using access token for content url %s", mDownloadRequest.getUrl());
    } catch (EdgeDeliveryTokenSupplier.EdgeDeliveryRefreshTokenExpiredException e) {
      final String exceptionMsg = e.getMessage();
      // A null or empty exception message is replaced with a fixed text, so the ContentException
      // always has a readable user message.
      final String userMessage = (exceptionMsg == null || exceptionMsg.isEmpty()) ? "401/403 from CDN - Token expired" : exceptionMsg;
      throw new ContentException(ContentException.ContentError.EDGE_DELIVERY_TOKEN_EXCHANGE_REFRESH_TOKEN_EXPIRED, userMessage, e);
    }
    return authToken;
  }

  /**
   * {@inheritDoc}
   *
   * <p>Note: This must be overridden by child classes.
   */
  @Override
  public abstract Void call() throws NetworkIOException, NetworkResponseException, MediaException, NoDataConnectionException,
          InvalidCDNResponseException, NetworkSocketConnectionException;

}
