package com.amazon.avod.playback.session.iva.simid;

import android.os.SystemClock;
import android.webkit.JavascriptInterface;

import com.amazon.avod.ads.IVAErrorCode;
import com.amazon.avod.ads.api.AdNetworkException;
import com.amazon.avod.ads.http.DefaultAdHttpClient;
import com.amazon.avod.ads.http.HttpParameters;
import com.amazon.avod.json.JacksonCache;
import com.amazon.avod.media.playback.iva.GetMediaStateResponse;
import com.amazon.avod.media.playback.iva.IVAClientRejectResponse;
import com.amazon.avod.media.playback.iva.IVAClientRequestHandler;
import com.amazon.avod.media.playback.iva.IVAClientResolveResponse;
import com.amazon.avod.media.playback.iva.IVAClientResponse;
import com.amazon.avod.media.playback.iva.IVAPmetMetric;
import com.amazon.avod.playback.session.iva.simid.message.FatalErrorArgs;
import com.amazon.avod.playback.session.iva.simid.message.ReportTrackingArgs;
import com.amazon.avod.util.PlayerDLog;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.WeakHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * {@code CreativeToPlayerSimidApi} methods implementation, aka the IVA Client
 */
class AdClipSimidPlayerJSHandler implements CreativeToPlayerSimidApi {
    /**
     * Weak keys: an entry disappears once the stored id string is no longer strongly referenced
     * anywhere else. A lookup can then return null even though setIvaListener was called for that
     * id.
     */
    private final WeakHashMap<String, AdClipSimidPlayerListener> mPreloadListenerMap;
    private final AdClipSimidCreativeJSHandler mCreativeJSHandler;
    /**
     * Make callbacks to the IVA using implementation passsed from the subscirbing customer
     */
    public final IVAClientRequestHandler mIvaCallbacks;

    private IvaEventReporter mIvaEventReporter;
    /**
     * One client shared by every handler instance, built with default HTTP parameters. It is used
     * only when no listener can take a tracking report.
     */
    private static final DefaultAdHttpClient mDefaultAdHttpClient =
            new DefaultAdHttpClient(new HttpParameters.Builder().build());
    private static final String REQUEST_PAUSE_REJECT_MESSAGE = "RequestPause was rejected";
    private static final String REQUEST_PLAY_REJECT_MESSAGE = "RequestPlay was rejected";
    /**
     * Joins a metric name and a suffix in the two-argument reportCounterMetricToPmet.
     */
    private static final String METRIC_DELIMITER = ".";

    /**
     * Constructs an IVA Player Handler
     * @param ivaCallbacks the IVA callbacks implemented by client
     */
    protected AdClipSimidPlayerJSHandler(
            @Nonnull final IVAClientRequestHandler ivaCallbacks,
            @Nonnull final AdClipSimidCreativeJSHandler creativeJSHandler) {
        // Both dependencies are checked here, so mIvaCallbacks is never null afterwards.
        mIvaCallbacks = Preconditions.checkNotNull(ivaCallbacks, "IVA Callbacks");
        mCreativeJSHandler = Preconditions.checkNotNull(creativeJSHandler, "IVA Container Handler");
        mPreloadListenerMap = new WeakHashMap<>();
        // Defaults to the shared reporter until setIVAEventReporter replaces it.
        mIvaEventReporter = IvaEventReporter.getInstance();
    }

    /**
     * For debugging the creativeDev
     */
    @Override
    @JavascriptInterface
    public void creativeLog(@Nonnull final String creativeLogMessage, @Nonnull final String... creativeLogParams) {
        Preconditions.checkNotNull(creativeLogMessage, "creativeLogMessage");
        Preconditions.checkNotNull(creativeLogParams, "creativeLogParams");

        // Each parameter is logged on its own line. One counter is reported per call, however many
        // parameters arrive.
        PlayerDLog.logf("[Log Message from Creative]: %s", creativeLogMessage);
        for (final String creativeLogParam : creativeLogParams) {
            PlayerDLog.logf("[Log Parameters from Creative]: %s", creativeLogParam);
        }
        mIvaEventReporter.reportCreativeEvent(IvaAloysiusMetric.IvaCounterMetric.CREATIVE_REQUEST_LOG);
    }

    /**
     * JavaScript name: {@code reportTracking}
     * <p>This function is used by Creative to send a report tracking request to Player.
     * Triggers a report tracking request to the URLs provided as an argument.
     * @param reportTrackingArgs Parameters to describe the report tracking request
     */
    @Override
    @Nonnull
    @JavascriptInterface
    public String reportTracking(@Nullable final String adClipSimidId, @Nonnull final String reportTrackingArgs) {
        Preconditions.checkNotNull(reportTrackingArgs, "reportTrackingArgs");
        // The id may be null here. setIvaListener rejects null ids, so no listener can be stored
        // under null.
        final AdClipSimidPlayerListener ivaListener = mPreloadListenerMap.get(adClipSimidId);
        try {
            // Jackson returns null for the JSON literal null. Nothing is then sent, and the
            // resolve response at the end is still returned.
            final Optional<ReportTrackingArgs> reportTrackingArgsOptional = Optional.fromNullable(
                    JacksonCache.OBJECT_MAPPER.readValue(
                            reportTrackingArgs,
                            new TypeReference<ReportTrackingArgs>() {}));
            if (reportTrackingArgsOptional.isPresent()) {
                final List<URL> trackingUrls = reportTrackingArgsOptional.get().getTrackingUrls();
                /*
                 * If a listener is registered for this clip, report through the client
                 */
                if (adClipSimidId != null && ivaListener != null) {
                    ivaListener.reportTrackers(trackingUrls);
                } else {
                    // URLs are sent one by one. The first failing URL throws, and the URLs after
                    // it are not sent.
                    reportWithDefaultHttpClient(trackingUrls);
                }
            }
        } catch (JsonProcessingException e) {
            // Every failure becomes a reject JSON string returned to the creative, not an
            // exception thrown into the JavaScript bridge.
            PlayerDLog.exceptionf(e, "IVA Report Tracking Error: Unable to parse ReportTrackingArgs");
            final IVAErrorCode errorCode = IVAErrorCode.INVALID_MESSAGE_PARAMS;
            reportCounterMetricToPmet(IVAPmetMetric.ERROR_TRACKER_PARSING_FAILURE);
            return new IVAClientRejectResponse(errorCode, errorCode.getErrorMessage() + ": " + e.getMessage())
                    .toJsonString();
        } catch (@Nonnull AdNetworkException adNetworkException){
            PlayerDLog.exceptionf(adNetworkException,
                    "IVA Report Tracking Error: Ad network exception");
            final IVAErrorCode errorCode = IVAErrorCode.AD_NETWORK_EXCEPTION;
            reportCounterMetricToPmet(IVAPmetMetric.ERROR_TRACKER_FAILURE);
            return new IVAClientRejectResponse(errorCode, errorCode.getErrorMessage() + ": " + adNetworkException.getMessage())
                    .toJsonString();
        } catch (MalformedURLException malformedCallException) {
            PlayerDLog.exceptionf(malformedCallException,
                    "IVA Report Tracking Error: Illegal arguments for TEVS call");
            // Uses the same error code as a parse failure, but a different metric:
            // ERROR_TRACKER_FAILURE, not ERROR_TRACKER_PARSING_FAILURE.
            final IVAErrorCode errorCode = IVAErrorCode.INVALID_MESSAGE_PARAMS;
            reportCounterMetricToPmet(IVAPmetMetric.ERROR_TRACKER_FAILURE);
            return new IVAClientRejectResponse(errorCode, errorCode.getErrorMessage() + ": " + malformedCallException.getMessage())
                    .toJsonString();
        }
        // Also reached when the arguments parsed to null and nothing was sent.
        return new IVAClientResolveResponse<Void>().toJsonString();
    }

    /**
     * Build mediaState resolve response with all the necessary fields under resolve.value
     *
     * @param ivaCallbacks The iva callbacks to grab the IVA player status
     */
    @Nonnull
    private IVAClientResolveResponse<GetMediaStateResponse> buildMediaState(
            @Nullable final IVAClientRequestHandler ivaCallbacks) {
        final GetMediaStateResponse.Builder mediaStateResponseBuilder = new GetMediaStateResponse.Builder();
        // getMediaState always passes the constructor-checked callbacks, so this empty-state
        // branch is not reached from there.
        if (ivaCallbacks == null) {
            return new IVAClientResolveResponse<GetMediaStateResponse>(mediaStateResponseBuilder.build());
        } else {
            // currentSrc is always the empty string. Current time and duration are not set here;
            // the caller fills them in from the clip listener.
            final GetMediaStateResponse mediaState = mediaStateResponseBuilder
                    .currentSrc("")
                    .isEnded(ivaCallbacks.getMediaStateIsPlayerEnded())
                    .isMuted(ivaCallbacks.getMediaStateIsPlayerMuted())
                    .isPaused(ivaCallbacks.getMediaStateIsPlayerPaused())
                    .volume(ivaCallbacks.getMediaStatePlayerVolume())
                    .isFullscreen(ivaCallbacks.getMediaStateIsPlayerFullscreen())
                    .build();

            return new IVAClientResolveResponse<GetMediaStateResponse>(mediaState);
        }
    }
    /**
     * JavaScript name: {@code getMediaState}
     * <p>This method queries Player to get AVOD player properties. Player provides information about
     * the current state of the ad.
     *
     * @return A mediaState
     */
    @Override
    @Nonnull
    @JavascriptInterface
    public String getMediaState(@Nonnull final String adClipSimidId) {
        PlayerDLog.logf("IVA - creative requests info of mediaState with adClipSimidId - %s", adClipSimidId);
        // The id is logged before the null check, so a null id is still logged before the
        // exception.
        Preconditions.checkNotNull(adClipSimidId, "adClipSimidId");
        final IVAClientResolveResponse<GetMediaStateResponse> resolveResponse = buildMediaState(mIvaCallbacks);
        final GetMediaStateResponse mediaState = resolveResponse.getValue();

        // Throws NullPointerException, not a reject response, when no listener is registered for
        // the id or its entry was cleared.
        final AdClipSimidPlayerListener ivaListener = Objects.requireNonNull(mPreloadListenerMap.get(adClipSimidId));
        if (mediaState != null) {
            // Time and duration are per clip and come from the listener, not from the IVA
            // callbacks.
            mediaState.setCurrentTime(ivaListener.getAdRelativeCurrentTime());
            mediaState.setDuration(ivaListener.getAdDuration());
            resolveResponse.setValue(mediaState);
        }
        mIvaEventReporter.reportCreativeEvent(IvaAloysiusMetric.IvaCounterMetric.CREATIVE_REQUEST_GET_MEDIA_STATE);

        return resolveResponse.toJsonString();
    }

    /**
     * JavaScript name: {@code pauseAd}
     * <p>When Customer IVA Player receives a pauseAd() request, it will modify the state
     * of its video player to pause only the main content.
     *
     * @return Resolve with no value if it is able to pause ad, and with reject with
     *         ErrorCode.REQUEST_PAUSE_NOT_HONORED otherwise.
     */
    @Override
    @Nonnull
    @JavascriptInterface
    public String pauseAd(@Nonnull final String adClipSimidId) {
        PlayerDLog.logf("IVA - creative requests to pause ad with adClipSimidId - %s", adClipSimidId);
        Preconditions.checkNotNull(adClipSimidId, "adClipSimidId");
        final IVAClientResponse response;
        // The clip id is only logged. The pause request goes to the client as a whole. A false
        // return becomes a REQUEST_PAUSE_NOT_HONORED reject.
        if (!mIvaCallbacks.requestPause()) {
            response = new IVAClientRejectResponse(
                            IVAErrorCode.REQUEST_PAUSE_NOT_HONORED,
                            REQUEST_PAUSE_REJECT_MESSAGE);
            mIvaEventReporter.reportCreativeEvent(IvaAloysiusMetric.IvaCounterMetric.CREATIVE_REQUEST_PAUSE_AD_REJECT);
        } else {
            response = new IVAClientResolveResponse<Void>();
            mIvaEventReporter.reportCreativeEvent(IvaAloysiusMetric.IvaCounterMetric.CREATIVE_REQUEST_PAUSE_AD_RESOLVE);
        }
        return response.toJsonString();
    }

    /**
     * JavaScript name: {@code resumeAd}
     * <p>When Customer IVA Player receive a resumeAd() request, it will modify the state
     * of its video player to play the main content again.
     *
     * @return Resolve with no value if it is able to resume ad, and with reject with
     *         ErrorCode.REQUEST_PLAY_NOT_HONORED otherwise.
     */
    @Override
    @Nonnull
    @JavascriptInterface
    public String resumeAd(@Nonnull final String adClipSimidId) {
        PlayerDLog.logf("IVA - creative requests to resume ad with adClipSimidId - %s", adClipSimidId);
        Preconditions.checkNotNull(adClipSimidId, "adClipSimidId");
        final IVAClientResponse response;
        // As in pauseAd: the id is only logged, and a false return becomes a
        // REQUEST_PLAY_NOT_HONORED reject.
        if (!mIvaCallbacks.requestPlay()) {
            response = new IVAClientRejectResponse(
                            IVAErrorCode.REQUEST_PLAY_NOT_HONORED,
                            REQUEST_PLAY_REJECT_MESSAGE);
            mIvaEventReporter.reportCreativeEvent(IvaAloysiusMetric.IvaCounterMetric.CREATIVE_REQUEST_RESUME_AD_REJECT);
        } else {
            response = new IVAClientResolveResponse<Void>();
            mIvaEventReporter.reportCreativeEvent(IvaAloysiusMetric.IvaCounterMetric.CREATIVE_REQUEST_RESUME_AD_RESOLVE);
        }
        return response.toJsonString();
    }

    /**
     * Sets the listener to listen for any events for the current ads
     */
    protected void setIvaListener(@Nonnull final String adClipSimidId,
                                  @Nonnull final AdClipSimidPlayerListener ivaListener) {
        Preconditions.checkNotNull(adClipSimidId, "adClipSimidId");
        Preconditions.checkNotNull(ivaListener, "AdClipSimidPlayerListener");
        // A second call with an equal id replaces the earlier listener.
        mPreloadListenerMap.put(adClipSimidId, ivaListener);
    }

    /**
     * JavaScript name: {@code fatalError}
     * <p>When an unrecoverable error is triggered by the third-party ad or industry creative, an ad
     * node should send a fatalError() request to the IVA Player to indicate ad failure.
     *
     * <p>ErrorCode must be a number. An error message is optional and used for debugging the error.
     * Error code values are required. Below is expected error message pattern:
     *  {"errorCode": 200, "errorMessage": "This is the too-long error def for fatal error reported by
     *                                     ad node to indicate ad failure"}
     *
     * @param adClipSimidId Simid that the fatal error should apply to
     * @param fatalErrorMessage json string that is of FatalErrorArgs type
     */
    @Override
    @JavascriptInterface
    public void fatalError(@Nonnull final String adClipSimidId,
                           @Nonnull final String fatalErrorMessage) {
        PlayerDLog.logf("IVA - creative sends fatal error with adClipSimidId - %s and fatal error %s", adClipSimidId, fatalErrorMessage);
        Preconditions.checkNotNull(adClipSimidId, "adClipSimidId");
        Preconditions.checkNotNull(fatalErrorMessage, "fatalErrorMessage");
        final AdClipSimidPlayerListener ivaListener = mPreloadListenerMap.get(adClipSimidId);
        // Unknown clip: the error is dropped, and none of the metrics below are reported.
        if (ivaListener == null) {
            return;
        }
        Optional<String> errorMessage = Optional.absent();
        IVAErrorCode ivaErrorCode;

        try {
            final Optional<FatalErrorArgs> fatalErrorArgs = Optional.fromNullable(
                    JacksonCache.OBJECT_MAPPER.readValue(
                            fatalErrorMessage,
                            new TypeReference<FatalErrorArgs>() {}));
            // A JSON null body reports nothing to the listener, but the metrics below are still
            // reported.
            if (fatalErrorArgs.isPresent()) {
                final Integer errorCode = fatalErrorArgs.get().getErrorCode();
                errorMessage = Optional.fromNullable(fatalErrorArgs.get().getErrorMessage());
                // Codes missing from the known-code map are reported as
                // SPEC_NOT_FOLLOWED_ON_MESSAGES. The creative's own message is still passed along.
                ivaErrorCode = (IVAErrorCode.getIVAErrorCodes().getOrDefault(errorCode, IVAErrorCode.SPEC_NOT_FOLLOWED_ON_MESSAGES));
                Objects.requireNonNull(ivaListener).reportFatalError(Objects.requireNonNull(ivaErrorCode), errorMessage.orNull());
            }
        } catch (JsonProcessingException e) {
            // Unparseable JSON is reported with the spec-violation code and no message.
            ivaErrorCode = IVAErrorCode.SPEC_NOT_FOLLOWED_ON_MESSAGES;
            Objects.requireNonNull(ivaListener).reportFatalError(ivaErrorCode, null);
        }
        /* Report metrics to Aloysius/Transparency and Perfmon */
        mIvaEventReporter.reportCreativeEvent(IvaAloysiusMetric.IvaCounterMetric.CREATIVE_FATAL_ERROR);
        mIvaCallbacks.reportCounterMetric(IVAPmetMetric.CREATIVE_FATAL_ERROR.toString());
    }

    /**
     * JavaScript name: {@code sendContainerStatus}
     * <p>IVA container will report its loading status to the Player as a callback once it loads a
     * creative from the creative URL.
     *
     * @param loadStatus If the load status is FAILED, the errorCode and errorMessage should be passed in
     */
    @Override
    @JavascriptInterface
    public void sendContainerStatus(@Nonnull String loadStatus,
                          @Nullable Integer errorCode,
                          @Nullable String errorMessage) {
        PlayerDLog.logf("IVA - container sends load status %s", loadStatus);
        Preconditions.checkNotNull(loadStatus, "loadStatus");

        // Statuses are compared by enum name. Any value other than SUCCEEDED or FAILED is ignored,
        // with no state change and no metric.
        if (loadStatus.equals(IvaContainerLoadStatus.SUCCEEDED.name())) {
            // Milliseconds since the container load started, on the elapsedRealtime clock.
            // Example: start 10000, now 10450, reports 450.
            this.mIvaEventReporter.reportIVAContainerLoadTime(SystemClock.elapsedRealtime() - mCreativeJSHandler.getLoadStartTimeInMs());
            final int retry = mCreativeJSHandler.getNumOfLoadRetries();
            // Zero retries means the first load attempt succeeded. Any retry counts as a retry
            // success instead.
            if (retry == 0) {
                mIvaEventReporter.reportContainerMetric(IvaAloysiusMetric.IvaCounterMetric.CONTAINER_SEND_INIT_LOAD_SUCCESS);
                mIvaCallbacks.reportCounterMetric(IVAPmetMetric.CONTAINER_SEND_INIT_LOAD_SUCCESS.toString());
            } else {
                mIvaEventReporter.reportContainerMetric(IvaAloysiusMetric.IvaCounterMetric.CONTAINER_SEND_RETRY_LOAD_SUCCESS);
                mIvaCallbacks.reportCounterMetric(IVAPmetMetric.CONTAINER_SEND_RETRY_LOAD_SUCCESS.toString());
            }
            // The status is recorded before pending clips are preloaded, so preloading runs with
            // the container already marked succeeded.
            mCreativeJSHandler.setContainerLoadStatus(IvaContainerLoadStatus.SUCCEEDED);
            mCreativeJSHandler.preloadPendingClips();
        } else if (IvaContainerLoadStatus.FAILED.name().equals(loadStatus)){
            // The status is marked FAILED before a retry is started.
            mCreativeJSHandler.setContainerLoadStatus(IvaContainerLoadStatus.FAILED);
            mCreativeJSHandler.retryLoadingContainer();

            IVAErrorCode ivaErrorCode;
            // errorCode may be null or unknown. Both fall back to SPEC_NOT_FOLLOWED_ON_MESSAGES.
            ivaErrorCode = ((IVAErrorCode.getIVAErrorCodes().getOrDefault(errorCode, IVAErrorCode.SPEC_NOT_FOLLOWED_ON_MESSAGES)));
            if (ivaErrorCode != null) {
                mCreativeJSHandler.reportAloysiusError(ivaErrorCode.getErrorMessage(),
                                                       errorMessage, ivaErrorCode.getErrorCode(),
                                                       false, null, null);
            }

            mIvaEventReporter.reportContainerMetric(IvaAloysiusMetric.IvaCounterMetric.CONTAINER_SEND_LOAD_ERROR);
            mIvaCallbacks.reportCounterMetric(IVAPmetMetric.CONTAINER_SEND_LOAD_ERROR.toString());
        }
    }

    /**
     * JavaScript name: {@code hideWebView}
     * <p>Does nothing.
     */
    @Override
    @JavascriptInterface
    public void hideWebView(@Nonnull final String adClipSimidId) {}

    /**
     * JavaScript name: {@code showWebView}
     * <p>After creative's webView is rendered and ready to display, it will call showWebView()
     * to invoke client's WebView routine.
     */
    @Override
    @JavascriptInterface
    public void showWebView(@Nonnull final String adClipSimidId) {
        Preconditions.checkNotNull(adClipSimidId, "adClipSimidId");
        final AdClipSimidPlayerListener ivaListener = mPreloadListenerMap.get(adClipSimidId);
        // Only a registered clip in PLAYING state is shown. Calls for preloaded or ended clips are
        // ignored.
        if (ivaListener != null && ivaListener.getAdClipSimidState() == AdClipSimidState.PLAYING) {
            // Milliseconds from this clip's creative start until the container asked to show it.
            final long ivaCreativeDelayTimeMillis = SystemClock.elapsedRealtime() - mCreativeJSHandler.getCreativeStartTime(adClipSimidId);
            mIvaEventReporter.reportIVACreativeDelayTime(ivaCreativeDelayTimeMillis);
            PlayerDLog.logf("IVA container is calling showWebView with adClipSimidId - %s, creative delay time is %s milliseconds", adClipSimidId, ivaCreativeDelayTimeMillis);
            callClientToShowWebview(adClipSimidId, ivaListener);
        }
    }

    /**
     * @return IVA creative delegate
     */
    @Nonnull
    public AdClipSimidPlayerListener getIvaListener(@Nonnull final String adClipSimidId) {
        Preconditions.checkNotNull(adClipSimidId, "adClipSimidId");
        // Throws NullPointerException when the id has no registered listener.
        return Objects.requireNonNull(mPreloadListenerMap.get(adClipSimidId));
    }

    /**
     * Invoke EventListener passed in from client to re-enable AVOD Player back to its default state
     * in the media player.
     */
    public void callClientToHideWebview(@Nonnull final String adClipSimidId, final boolean reset) {
        Preconditions.checkNotNull(adClipSimidId, "adClipSimidId");
        final AdClipSimidPlayerListener ivaListener = mPreloadListenerMap.get(adClipSimidId);
        // An unknown id hides nothing.
        if (ivaListener == null) {
            return;
        }
        mIvaCallbacks.hideWebview(ivaListener.getWebviewVisibilityListener(), reset);
    }

    /**
     * Invoke EventListener passed in from client to enable AVOD Player to render in the
     * media player.
     */
    public void callClientToShowWebview(@Nonnull final String adClipSimidId,
                                         @Nonnull final AdClipSimidPlayerListener ivaListener) {
        Preconditions.checkNotNull(adClipSimidId, "adClipSimidId");
        // The id is only checked. The caller supplies the listener, and the map is not consulted.
        mIvaCallbacks.showWebview(ivaListener.getWebviewVisibilityListener());
    }

    /**
     * sets the iva event reporter to report events to Aloysius / Transparency
     * @param ivaEventReporter reporter with client metadata
     */
    public void setIVAEventReporter(@Nonnull final IvaEventReporter ivaEventReporter) {
        // Affects every event reported after this call.
        this.mIvaEventReporter = Preconditions.checkNotNull(ivaEventReporter, "ivaEventReporter");
    }

    /**
     * Sends a beacon to each tracking URL through {@link DefaultAdHttpClient}
     * @param trackingUrls The tracking URLs to send the request
     */
    private static void reportWithDefaultHttpClient(final List<URL> trackingUrls)
            throws AdNetworkException, MalformedURLException {
        for (final URL url : trackingUrls) {
            mDefaultAdHttpClient.sendIVACreativeBeacon(url);
        }
    }

    /**
     * The metric's toString value is the counter name.
     */
    public void reportCounterMetricToPmet(@Nonnull final IVAPmetMetric metric) {
        mIvaCallbacks.reportCounterMetric(metric.toString());
    }

    public void reportCounterMetricToPmet(@Nonnull final IVAPmetMetric metric, @Nonnull final String msg) {
        // Example: a metric whose toString is ERROR_TRACKER_FAILURE, with msg "timeout", gives
        // "ERROR_TRACKER_FAILURE.timeout".
        final StringBuilder pmetMetricBuilder = new StringBuilder(metric.toString());
        pmetMetricBuilder.append(METRIC_DELIMITER).append(msg);

        mIvaCallbacks.reportCounterMetric(pmetMetricBuilder.toString());
    }

    public void setContainerLoadStatus(@Nonnull final IvaContainerLoadStatus loadStatus) {
        Preconditions.checkNotNull(loadStatus, "loadStatus");
        mCreativeJSHandler.setContainerLoadStatus(loadStatus);
    }
}
