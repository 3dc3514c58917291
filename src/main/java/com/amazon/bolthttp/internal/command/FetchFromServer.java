/*
 * Fetches one Request over OkHttp under two nested retry policies. The request-level policy is
 * checked once, before a fresh request's first attempt, and the network-level policy is checked
 * before every network attempt, each after its own backoff sleep. execute holds the shared Wi-Fi
 * lock for the whole command and takes its contexts and strategies from a StrategyHelper, either
 * handed in or created here. It then loops over executeAttempt until a response arrives or a
 * policy, interruption or cancellation stops the fetch. Every attempt waits for connectivity,
 * builds a new client with per-attempt timeouts, sends a blocking call, copies the reply into an
 * HttpResponse and records statistics and listener events. Results leave only through dispatch:
 * ProcessResponse for any HTTP reply, or an InvokeCallback failure.
 */
package com.amazon.bolthttp.internal.command;

import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.bolthttp.AivUnknownHostException;
import com.amazon.bolthttp.BoltException;
import com.amazon.bolthttp.CancelledException;
import com.amazon.bolthttp.EventListener;
import com.amazon.bolthttp.HttpInterceptor;
import com.amazon.bolthttp.HttpResponse;
import com.amazon.bolthttp.NetworkStrategy;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.RequestStrategy;
import com.amazon.bolthttp.headers.CrossRegionHeaderParser;
import com.amazon.bolthttp.internal.Affinity;
import com.amazon.bolthttp.internal.Command;
import com.amazon.bolthttp.internal.Logger;
import com.amazon.bolthttp.internal.NetworkSharedState;
import com.amazon.bolthttp.internal.net.WifiLockHolder;
import com.amazon.bolthttp.internal.util.StrategyHelper;
import com.amazon.bolthttp.internal.util.TimeUtils;
import com.amazon.bolthttp.policy.NetworkContext;
import com.amazon.bolthttp.policy.RequestContext;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import okhttp3.Call;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;
import okhttp3.internal.http.HttpMethod;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * <p>Represents the act of fetching a resource from a server</p>
 *
 * <p>Terminating commands:</p>
 * <ul>
 * <li>{@linkplain InvokeCallback} failure when the request retry policy refuses the request</li>
 * <li>{@linkplain InvokeCallback} failure when the network retry policy refuses another attempt</li>
 * <li>{@linkplain InvokeCallback} failure when the thread is interrupted</li>
 * <li>{@linkplain InvokeCallback} failure when the request is cancelled</li>
 * <li>{@linkplain ProcessResponse} when an HTTP response is received</li>
 * </ul>
 *
 * @param <T> Type of response for the request
 * @see com.amazon.bolthttp.internal.Affinity.NetworkAffinity
 */
final class FetchFromServer<T> extends Command<Affinity.NetworkAffinity, NetworkSharedState> {

    /**
     * One builder serves all network attempts of this command: each attempt adds a
     * connection-closed time, and a successful one adds headers and byte counts. A snapshot of it
     * is built into whichever command is dispatched.
     */
    @Nonnull
    private final DownloadStatistics.DownloadStatisticsBuilder mDownloadStatisticsBuilder;

    private final Request<T> mRequest;

    /**
     * These four fields stay null until initializeStrategyAndContext runs at the start of execute,
     * so every other method relies on execute having set them.
     */
    private RequestContext mRequestContext;
    private NetworkContext mNetworkContext;

    private RequestStrategy mRequestStrategy;
    private NetworkStrategy mNetworkStrategy;

    /** Helper object for retry logic used during this request. */
    private StrategyHelper<T> mStrategyHelper;

    /**
     * Assigned at the start of execute. Every logging call below runs after that point.
     */
    private Logger mLogger;

    /**
     * <p>Constructor</p>
     *
     * @param request the request associated with the command.
     * @param strategyHelper existing strategy helper, or {@code null} to create one on execution.
     */
    FetchFromServer(@Nonnull final Request<T> request, @Nullable final StrategyHelper<T> strategyHelper) {
        // Declares this command as network-affine, matching the NetworkAffinity type parameter.
        super(Affinity.NetworkAffinity.class);

        mRequest = Preconditions.checkNotNull(request, "request");
        // A non-null helper keeps its request context as is, so the first-attempt check in execute
        // sees the attempts already counted in it, not zero.
        mStrategyHelper = strategyHelper;
        mDownloadStatisticsBuilder = new DownloadStatistics.DownloadStatisticsBuilder();
    }

    @Override
    protected void execute() {
        mLogger = getLogger();

        // acquireLock is inside the try, so releaseLock in the finally runs on every exit: the
        // early returns, the caught exceptions and any runtime exception that escapes.
        final WifiLockHolder wifiLock = getSharedState().getWifiLockHolder();
        try {
            wifiLock.acquireLock();
            // Must run before anything reads the contexts or strategies, including the logging in
            // the catch blocks.
            initializeStrategyAndContext();

            try {

                // On the first attempt, abort if the request retry policy refuses the request
                if (mRequestContext.getAttemptCount() == 0 && !mRequestStrategy.getRetryPolicy()
                        .shouldRetry(mRequestContext)) {
                    final Exception error = mRequestStrategy.getRetryPolicy().getReturnedException(mRequestContext);
                    mLogger.log(Logger.Type.WARN, "FetchFromServer: (%sms, #%s) Aborting request due to %s for %s",
                            mNetworkContext.getTotalElapsedTime(), mNetworkContext.getAttemptCount(), error, mRequest);
                    dispatch(InvokeCallback.onFailure(mRequest, BoltException.Component.RESPONSE_HANDLER,
                            error, mDownloadStatisticsBuilder.build()));
                    return;
                }

                // The backoff is read from the context before onStartNextAttempt, so it is based
                // on the attempts already made.
                TimeUtils.sleep(mRequestStrategy.getBackoffPolicy().getBackoffMillis(mRequestContext));
                mRequestContext.onStartNextAttempt();

                // Report this event even if it is a retry
                reportStartFetchEvent();

                // Each pass makes one network attempt. The loop ends only through a return or an
                // exception. A null result means executeAttempt has already recorded the failure,
                // so the policy check at the top of the next pass sees it.
                while (true) {

                    if (!mNetworkStrategy.getRetryPolicy().shouldRetry(mNetworkContext)) {
                        final Exception error = mNetworkStrategy.getRetryPolicy().getReturnedException(mNetworkContext);
                        // A null exception here throws NullPointerException out of execute with no
                        // callback dispatched, although the finally still releases the lock.
                        Preconditions.checkNotNull(error, "RetryPolicy.getReturnedException() == null");
                        mLogger.log(Logger.Type.WARN,
                                "FetchFromServer: (%sms, #%s) Aborting network retry due to %s for %s",
                                mNetworkContext.getTotalElapsedTime(), mNetworkContext.getAttemptCount(), error,
                                mRequest);
                        dispatch(InvokeCallback.onFailure(mRequest, BoltException.Component.NETWORK,
                                error, mDownloadStatisticsBuilder.build()));
                        return;
                    }

                    // The same order as the request level: sleep on the current count, then
                    // advance it, so the first network attempt is made after the backoff computed
                    // for zero attempts.
                    TimeUtils.sleep(mNetworkStrategy.getBackoffPolicy().getBackoffMillis(mNetworkContext));
                    mNetworkContext.onStartNextAttempt();

                    // IOExceptions, including connectivity timeouts, become null here.
                    // Interruption and cancellation propagate to the catches below.
                    final HttpResponse<T> response = executeAttempt();
                    if (response != null) {
                        // Any HTTP status, error codes included, is handed on here. The status
                        // code is never judged in this class.
                        dispatch(new ProcessResponse<>(mRequest, mStrategyHelper, response,
                                mDownloadStatisticsBuilder.build()));
                        return;
                    }
                }

            } catch (final InterruptedException error) {
                // Execute on interrupted exception
                mLogger.log(Logger.Type.WARN,
                        "FetchFromServer: (%sms, #%s) Aborting network attempt due to %s for %s",
                        mNetworkContext.getTotalElapsedTime(), mNetworkContext.getAttemptCount(), error,
                        mRequest);
                // Interruption comes from waiting inside the attempt and is reported as a NETWORK
                // failure, while cancellation below is reported as a RESPONSE_HANDLER failure.
                dispatch(InvokeCallback.onFailure(mRequest, BoltException.Component.NETWORK, error,
                        mDownloadStatisticsBuilder.build()));
            } catch (final CancelledException error) {
                // Execute on cancelled exception
                mLogger.log(Logger.Type.INFO,
                        "FetchFromServer: (%sms, #%s) Aborting network request because it was cancelled: %s",
                        mNetworkContext.getTotalElapsedTime(), mNetworkContext.getAttemptCount(), mRequest);
                // Thrown by processResponse after the server replied but before the body was read,
                // so the reply is discarded.
                dispatch(InvokeCallback.onFailure(mRequest, BoltException.Component.RESPONSE_HANDLER, error,
                        mDownloadStatisticsBuilder.build()));
            }
        } finally {
            wifiLock.releaseLock();
        }
    }

    /**
     * Fires onExecutionStart event for all registered EventListeners associated with the Request.
     * @pre mRequest != null
     */
    private void reportStartFetchEvent() {
        // Runs once per execute, after the request-level backoff, so a command created for a retry
        // fires onExecutionStart again.
        for (EventListener listener : mRequest.getEventListeners()) {
            listener.onExecutionStart(mRequest);
        }
    }

    private void initializeStrategyAndContext() {
        // create strategyHelper if it has not been created.
        if (mStrategyHelper == null) {
            // A helper is built from the shared config only when none was passed.
            // initializeRequestContextAndPolicies must run before the getters below are used.
            mStrategyHelper = new StrategyHelper<>(mRequest, getSharedState().getConfig());
            mStrategyHelper.initializeRequestContextAndPolicies();  // create mRequestStrategy and mRequestContext
        }

        mRequestContext = mStrategyHelper.getRequestContext();

        // setup requestStrategy
        mRequestStrategy = mStrategyHelper.getRequestStrategy();

        // Asked for on every execution, even with a reused helper, while the request context and
        // strategy are reused as they stand.
        mNetworkContext = mStrategyHelper.initializeNetworkContextAndPolicies();
        mNetworkStrategy = mStrategyHelper.getNetworkStrategy();

    }

    /**
     * <p>Executes an attempt for the request</p>
     *
     * @return the raw HTTP response, or {@code null} if the network attempt could not be executed. If null is returned,
     * another attempt is needed.
     * @throws CancelledException if the request may not be executed due to cancelled status
     * @throws InterruptedException if the thread is interrupted while waiting just before executing the request
     */
    @Nullable
    private HttpResponse<T> executeAttempt() throws CancelledException, InterruptedException {
        // Wall-clock millis feed the listener durations and the event-listener factory. The
        // monotonic nanoTime feeds the download statistics.
        long networkCallStartTimeMillis = TimeUtils.getTimeMillis();
        long networkCallStartTimeNanos = System.nanoTime();
        // The parser is created per attempt, and build() is called on both paths. On failure
        // nothing has been parsed into it.
        final CrossRegionHeaderParser crossRegionHeaderParser = new CrossRegionHeaderParser();Response response = null;
        // Time until the response was processed; stays 0 if that point was not reached
        long connectionCloseTimeNanos = 0L;
        try {
            // A connectivity wait that fails with IOException counts as a failed attempt.
            // Interruption propagates out of this method.
            waitForNetwork();
            response = executeCall(networkCallStartTimeMillis);
            // Reads the whole body into memory. If processResponse throws, the finally still
            // closes the OkHttp response.
            final HttpResponse<T> bodyResponse = processResponse(response);

            // Parse the response headers for cross-region failover
            crossRegionHeaderParser.parse(bodyResponse.getHeaders(), response.request().url().url(), getLogger());

            mLogger.log(Logger.Type.INFO, "FetchFromServer: (%sms, #%s) Completed %s",
                    mNetworkContext.getTotalElapsedTime(), mNetworkContext.getAttemptCount(), mRequest);

            // Time from attempt start until the body was copied. For example, a start at 1,000,000
            // ns and a now of 41,000,000 ns gives 40,000,000 ns, which the finally reuses as the
            // close time.
            connectionCloseTimeNanos = System.nanoTime() - networkCallStartTimeNanos;

            mDownloadStatisticsBuilder.onHeadersReceived(connectionCloseTimeNanos,
                    response.headers().toMultimap(), mRequest.getUrl().toString());

            // Three separate additions: the body length (0 when absent), the header byte count and
            // the status message length. A 1000-byte body, 200 header bytes and the message "OK"
            // add 1202 in total.
            mDownloadStatisticsBuilder.onBytesProcessed(null != bodyResponse.getBody() ? bodyResponse.getBody().length : 0);
            mDownloadStatisticsBuilder.onBytesProcessed(response.headers().byteCount());
            mDownloadStatisticsBuilder.onBytesProcessed(response.message().length());

            reportNetworkEvent(EventListener.NetworkEvent.State.SUCCESS,
                    mNetworkContext.getAttemptCount(),
                    TimeUtils.getTimeMillis() - networkCallStartTimeMillis, null, crossRegionHeaderParser.build());
            return bodyResponse;
        } catch (final IOException e) {
            // Wrap UnknownHostException to attach the request URL
            final Exception innerException;
            // Only UnknownHostException is wrapped, so the request URL travels with it. Timeouts,
            // resets and other IOExceptions are passed through unchanged.
            if (e instanceof UnknownHostException) {
                innerException = new AivUnknownHostException((UnknownHostException)e, mRequest.getUrl());
            } else {
                innerException = e;
            }
            // The failure must be recorded before returning null, because the retry and backoff
            // policies at the top of execute's loop decide from this context.
            mNetworkContext.onAttemptFailure(innerException);
            mLogger.log(Logger.Type.WARN, "FetchFromServer: (%sms, #%s) Caught exception %s for %s",
                    mNetworkContext.getTotalElapsedTime(), mNetworkContext.getAttemptCount(), innerException,
                    mRequest.toSimpleString());
            reportNetworkEvent(EventListener.NetworkEvent.State.FAILURE,
                    mNetworkContext.getAttemptCount(),
                    TimeUtils.getTimeMillis() - networkCallStartTimeMillis, innerException, crossRegionHeaderParser.build());
            return null;
        } finally {

            // With no measurement from the success path (failure, cancellation or interruption),
            // the elapsed time is measured now. For example, an attempt that fails after 350 ms
            // reports about 350,000,000 ns.
            final long closeTimeNanos = connectionCloseTimeNanos == 0L
                    ? System.nanoTime() - networkCallStartTimeNanos : connectionCloseTimeNanos;

            mDownloadStatisticsBuilder.onConnectionClosed(closeTimeNanos);

            if (response != null) {
                // The response is closed on every path. This is safe after success because
                // processResponse has already copied the body into a byte array.
                response.close();
            }

            // Flush the HTTP Logger...
            if (mRequest.getHttpLogger() != null) {
                // Flushed after each attempt, failed ones included, so logged traffic is emitted
                // per attempt.
                mRequest.getHttpLogger().flush(mRequest);
            }
        }
    }

    /**
     * Waits until device is connected to the internet, using connectivityTimeout to determine how long to wait.
     * @pre  getSharedState() != null
     */
    private void waitForNetwork() throws IOException, InterruptedException {
        // The connectivity timeout is computed from the network context on each attempt, so a
        // policy can vary it by attempt count.
        final long timeoutMillis = mNetworkStrategy.getTimeoutPolicy().getConnectivityTimeoutMillis(mNetworkContext);
        getSharedState().getConnectivityChecker().waitUntilConnected(timeoutMillis);
    }

    /**
     * Sends request synchronously with the OkHttp client, and returns response
     * @param attemptStartMillis Timestamp of attempt in milliseconds
     * @pre  getSharedState() != null
     * @pre  mRequest != null
     */
    private Response executeCall(@Nonnegative final long attemptStartMillis) throws IOException {
        // The URL and headers are read back from these params after beforeExecute, so whatever the
        // interceptor leaves in them is what gets sent.
        final HttpInterceptor.Params interceptorParams = new HttpInterceptor.Params(mRequest.getUrl(), mRequest.getHeaders());
        final HttpInterceptor httpInterceptor = mRequest.getHttpInterceptor();
        if (httpInterceptor != null) {
            httpInterceptor.beforeExecute(interceptorParams, mNetworkContext);
        }

        // A new client per attempt lets each attempt carry the timeouts its network context calls
        // for.
        final OkHttpClient client = newHttpClient(attemptStartMillis);

        final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        builder.url(interceptorParams.getUrl());

        // For example, POST without a body gets an empty one, since OkHttp requires a body for it.
        // GET with a body has it dropped with a warning, since OkHttp rejects one. Any other case
        // passes the caller's body, or null.
        boolean requestContainsBody = HttpMethod.requiresRequestBody(mRequest.getMethod().name());
        boolean isBodyDroppedDueToMethod = HttpMethod.permitsRequestBody(mRequest.getMethod().name()) == false &&
                mRequest.getBody() != null;

        // if the method requires a body and the caller does not set one
        // then make an empty body
        if (requestContainsBody && mRequest.getBody() == null) {
            // A null media type creates the empty body without a Content-Type.
            builder.method(mRequest.getMethod().name(), RequestBody.create(new byte[] { }, null));
        }
        // if (method = GET or other methods do not allow body and caller sets a body)
        // then drop the body
        else if (isBodyDroppedDueToMethod) {
            mLogger.log(Logger.Type.WARN,
                    "FetchFromServer: (%sms, #%s) Request contains body which is being dropped due to incompatible " +
                            "method (%s) for %s",
                    mNetworkContext.getTotalElapsedTime(), mNetworkContext.getAttemptCount(),
                    mRequest.getMethod().name(), mRequest);
            builder.method(mRequest.getMethod().name(), null);
        } else {
            // Pass the body to the OkHttp Request
            // If the caller specified a body for the request, use it
            builder.method(mRequest.getMethod().name(),
                    (mRequest.getBody() == null) ? null : mRequest.getBody().toRequestBody());
        }

        final Headers headers = interceptorParams.getHeaders();
        // header() replaces any earlier value with the same name, so a name repeated in the params
        // keeps only its last value.
        for (int i = 0; i < headers.size(); i++) {
            builder.header(headers.name(i), headers.value(i));
        }

        final Call call = client.newCall(builder.build());
        // The call is stored on the request before the blocking execute, so it is reachable from
        // the request while this thread waits.
        mRequest.setHttpCall(call);
        // Synchronous. This thread blocks until the reply headers arrive or an IOException is
        // thrown.
        return call.execute();
    }


    /**
     * Constructs and configures a OkHttp client
     *
     * @param attemptStartMillis Timestamp of attempt in milliseconds
     * @return {@link OkHttpClient} instance
     */
    private OkHttpClient newHttpClient(@Nonnegative final long attemptStartMillis) {
        final OkHttpClient.Builder clientBuilder = getSharedState().newOkHttpClientBuilder();

        // OkHttp picks from these specs: the TLS spec for https URLs and CLEARTEXT for plain http.
        // Without CLEARTEXT, http URLs would be refused.
        clientBuilder.connectionSpecs(Arrays.asList(
                // Prefer TLS 1.2 and 1.1, but fall back to TLS 1.0
                new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).
                        tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0).
                        cipherSuites(
                                // cipher suites (key exchange, encryption, and hash functions)
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                                CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_RSA_WITH_AES_256_GCM_SHA384,
                                // less secure cipher suites
                                CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA,
                                CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA,
                                CipherSuite.TLS_RSA_WITH_3DES_EDE_CBC_SHA
                        ).
                        build(),
                ConnectionSpec.CLEARTEXT
        ));


        // -1 leaves the builder's default in place. Values above Integer.MAX_VALUE throw
        // IllegalStateException, which is not an IOException and so escapes execute rather than
        // being retried. For example, 30000 sets a 30-second connect timeout.
        final long connectionTimeout = mNetworkStrategy.getTimeoutPolicy().getConnectTimeoutMillis(mNetworkContext);
        if (connectionTimeout != -1) {
            if (connectionTimeout > Integer.MAX_VALUE) {
                throw new IllegalStateException("Connect timeout too large: " + connectionTimeout);
            }
            clientBuilder.connectTimeout(connectionTimeout, TimeUnit.MILLISECONDS);
        }

        final long readTimeout = mNetworkStrategy.getTimeoutPolicy().getReadTimeoutMillis(mNetworkContext);
        if (readTimeout != -1) {
            if (readTimeout > Integer.MAX_VALUE) {
                throw new IllegalStateException("Read timeout too large: " + readTimeout);
            }
            clientBuilder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        }

        if (mRequest.getHttpLogger() != null) {
            // BODY level records headers and bodies through the request's logger, which
            // executeAttempt flushes after each attempt.
            final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(mRequest.getHttpLogger());
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            clientBuilder.addInterceptor(loggingInterceptor);
        }

        // The factory gets this attempt's start time, so its listeners can measure from the same
        // point as reportNetworkEvent.
        clientBuilder.eventListenerFactory(new NetworkEventListener.Factory<T>(mRequest,
                attemptStartMillis));
        return clientBuilder.build();
    }

    /**
     * <p>Processes the response, throwing IOExceptions as needed</p>
     *
     * @param okHttpResponse the OkHttp response
     * @return the HttpResponse
     * @throws com.amazon.bolthttp.CancelledException if the request was cancelled
     */
    @Nonnull
    private HttpResponse<T> processResponse(@Nonnull final Response okHttpResponse)
            throws CancelledException, IOException {
        Preconditions.checkNotNull(okHttpResponse, "response");
        final HttpResponse.Builder builder = HttpResponse.builder();
        builder.setRequest(mRequest);

        // Cancellation is checked only after the call has returned, so a request cancelled during
        // the call still ends here with the unread reply discarded.
        if (mRequest.isCancelled()) {
            throw new CancelledException("Request cancelled");
        }

        // Set the response code
        builder.setResponseCode(okHttpResponse.code());

        // Set the response message
        builder.setResponseMessage(okHttpResponse.message());

        // Copy in the headers, skipping entries without a name
        for (final Map.Entry<String, List<String>> entry : okHttpResponse.headers().toMultimap().entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            for (final String valueEntry : entry.getValue()) {
                builder.addHeader(entry.getKey(), valueEntry);
            }
        }

        // Copy in the response body
        final ResponseBody body = okHttpResponse.body();
        if (body != null) {
            // bytes() reads the body to its end. An IOException while reading is treated by the
            // caller as a failed network attempt.
            builder.setBody(body.bytes());
        }

        return builder.build();
    }

    /**
     * Emits a {@link EventListener.NetworkEvent}
     * @param state             State of the event (success or failure)
     * @param attempt           Network attempt
     * @param timeInNetworkMill Time in network at this attempt
     * @param failureReason     Cause of failure, or {@code null}
     * @param crossRegionHeaderParser     Basic info parsed from response headers
     * @pre mRequest != null
     */
    private void reportNetworkEvent(@Nonnull final EventListener.NetworkEvent.State state, final int attempt,
            final long timeInNetworkMill, @Nullable final Exception failureReason,
            @Nonnull final CrossRegionHeaderParser.RoutingResponse crossRegionHeaderParser) {
        // The event object is only built when at least one listener is registered.
        if (!mRequest.getEventListeners().isEmpty()) {
            final EventListener.NetworkEvent networkEvent =
                    new EventListener.NetworkEvent(state, attempt, timeInNetworkMill, failureReason,
                            crossRegionHeaderParser);

            for (EventListener listener : mRequest.getEventListeners()) {
                listener.onNetworkEvent(networkEvent, mRequest);
            }
        }
    }

    @Override
    public String getTraceName() {
        // For example, a request to a URL with path /a/b gives "FetchFromServer:/a/b".
        return String.format("%s:%s", getClass().getSimpleName(), mRequest.getUrl().getPath());
    }

    @Nonnull
    @Override
    public String toString() {
        return String.format("Command[class=%s, %s]", getClass().getSimpleName(), mRequest.toSimpleString());
    }
}
