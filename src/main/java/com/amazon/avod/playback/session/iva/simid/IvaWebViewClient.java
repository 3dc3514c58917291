package com.amazon.avod.playback.session.iva.simid;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.media.playback.iva.IVAPmetMetric;
import com.amazon.avod.metrics.pmet.MetricParameter;
import com.amazon.avod.playback.config.IvaServerConfig;
import com.amazon.avod.playback.session.iva.simid.IvaAloysiusMetric.IvaCounterMetric;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class will handle events that occur in our webView, e.g. errors on loading requests.
 */
public class IvaWebViewClient extends WebViewClient {

    // WebViewClient error codes

    /** Successful load of the webview, no error encountered. */
    static final int LOAD_SUCCESS_CODE = 0;
    /** Undefined error, this might also be coming from hitting the limit for number of requests. */
    static final int LOAD_FAIL_UNDEFINED_CODE = 1;
    /** No network connection when trying to load. */
    static final int LOAD_FAIL_NO_NETWORK_CODE = 3;
    /** The maximum number of times to retry the load upon error. */
    private static final int MAX_LOAD_ATTEMPT_COUNT = 3;
    /** Time delay, in milliseconds, to try establishing a network connection on the failed load. */
    private static final long RETRY_LOAD_DELAY_MILLIS = 500;

    /**
     * Statuses for loading the container HTML.
     */
    public enum LoadStatus implements MetricParameter {

        /** Successful load. */
        LOAD_SUCCESS(0),

        /** Undefined error; may come from hitting limit for number of allowed load requests */
        LOAD_FAIL_UNDEFINED(1),

        /** The user has no network when the webview loads. */
        LOAD_FAIL_NO_NETWORK(3),

        /** An unknown error. */
        LOAD_FAIL_ERROR_UNKNOWN(-1),

        /** The host address could not be found. Like an invalid Cname. */
        LOAD_FAIL_ERROR_HOST_LOOKUP(-2),

        /** Authentication scheme not supported. Digest, NTLM, SPNEGO, etc. */
        LOAD_FAIL_ERROR_UNSUPPORTED_AUTH_SCHEME(-3),

        /** Authentication failed. */
        LOAD_FAIL_ERROR_AUTHENTICATION(-4),

        /** Authentication failed while connecting to a proxy. */
        LOAD_FAIL_ERROR_PROXY_AUTHENTICATION(-5),

        /** Failed to connect to the server. */
        LOAD_FAIL_ERROR_CONNECT(-6),

        /** Failed to read/write to the server. */
        LOAD_FAIL_ERROR_IO(-7),

        /** Timed out attempting to connect to the server. */
        LOAD_FAIL_ERROR_TIMEOUT(-8),

        /** Too many redirects. */
        LOAD_FAIL_ERROR_REDIRECT_LOOP(-9),

        /** Unsupported protocol scheme. Attempting to load something besides http or https. */
        LOAD_FAIL_ERROR_UNSUPPORTED_SCHEME(-10),

        /** Failed to perform SSL handshake. */
        LOAD_FAIL_ERROR_FAILED_SSL_HANDSHAKE(-11),

        /** Bad URL. I.e. the URL has wrong format. */
        LOAD_FAIL_ERROR_BAD_URL(-12),

        /** Some file error. */
        LOAD_FAIL_ERROR_FILE(-13),

        /** Some file couldn't be found using the URL provided.*/
        LOAD_FAIL_ERROR_FILE_NOT_FOUND(-14),

        /** Too many requests made to the webview.*/
        LOAD_FAIL_ERROR_TOO_MANY_REQUESTS(-15);

        /**
         * Positive codes 0, 1 and 3 are this class's own. The negative codes follow the
         * WebViewClient ERROR_* constants.
         */
        private final int mErrorCode;

        LoadStatus(final int errorCode) {
            mErrorCode = errorCode;
        }

        public int getErrorCode() {
            return mErrorCode;
        }

        @Nonnull
        @Override
        public String toReportableString() {
            return name();
        }

        @Nonnull
        public static LoadStatus getLoadStatusForErrorCode(final int errorCode) {
            // Linear search over all statuses. Any code with no match maps to LOAD_FAIL_UNDEFINED,
            // including HTTP status codes such as 404 or 500.
            for (final LoadStatus loadStatus : LoadStatus.values()) {
                if (errorCode == loadStatus.mErrorCode) {
                    return loadStatus;
                }
            }
            return LOAD_FAIL_UNDEFINED;
        }
    }

    private final IvaEventReporter mIvaEventReporter;
    private final AdClipSimidPlayerJSHandler mAdClipSimidPlayerJSHandler;

    /**
     * True, if an error has occurred in the page loading.
     */
    private boolean mErrorEncountered = false;

    /** The last known status of the web view's ability to load the HTML page, defaults to undefined error */
    private LoadStatus mCurrentLoadStatus = LoadStatus.LOAD_FAIL_UNDEFINED;

    private String mLastUrl;
    private long mLoadStartTimeInMs;
    private int mLoadAttemptCount = 0;
    /**
     * Bound to the main looper, so a scheduled retry calls the WebView on the UI thread.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    public IvaWebViewClient(@Nonnull final AdClipSimidPlayerJSHandler adClipSimidPlayerJSHandler) {
        this(IvaEventReporter.getInstance(), adClipSimidPlayerJSHandler);
    }

    public IvaWebViewClient(@Nonnull final IvaEventReporter ivaEventReporter,
                            @Nonnull final AdClipSimidPlayerJSHandler adClipSimidPlayerJSHandler) {
        mIvaEventReporter = Preconditions.checkNotNull(ivaEventReporter, "ivaEventReporter");
        mAdClipSimidPlayerJSHandler = Preconditions.checkNotNull(adClipSimidPlayerJSHandler, "adClipSimidPlayerJSHandler");
    }

    /**
     * Method will set up a flow so that all load URL tasks are handled by our own web view and not another instance of
     * a web view on the Android side.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        Preconditions.checkNotNull(view, "view");
        Preconditions.checkNotNull(url, "url");

        // Every navigation is loaded in this same view, and returning true tells the WebView the
        // client has handled it.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedError(@Nonnull final WebView view, final int errorCode, @Nonnull final String description,
                                @Nonnull final String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        Preconditions.checkNotNull(view, "view");
        Preconditions.checkNotNull(description, "description");
        Preconditions.checkNotNull(failingUrl, "failingUrl");

        PlayerDLog.warnf("IVAWebView - Loading URL: %s, has failed with errorCode: %d and description: %s",
                PlayerDLog.maskString(failingUrl), errorCode, description);
        // Only recorded here. onPageFinished consumes the flag and then clears it.
        mErrorEncountered = true;
        mCurrentLoadStatus = LoadStatus.getLoadStatusForErrorCode(errorCode);
    }

    /**
     * Method will reset the error state when the load of a new page has begun.
     */
    @Override
    public void onPageStarted(@Nonnull final WebView webView, @Nonnull final String url, @Nullable final Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);

        Preconditions.checkNotNull(webView, "webView");
        Preconditions.checkNotNull(url, "url");

        // The start time is set only on a fresh load. A retried load's latency therefore includes
        // the failed attempts and the retry delays. The count is reset only on success or through
        // setLoadAttemptCount.
        if (mLoadAttemptCount == 0) { // fresh load, not retry
            mLoadStartTimeInMs = SystemClock.elapsedRealtime();
        }

        // A restart of the same URL, as a retry of the container page is, keeps the previous error
        // status and reports no new LOADING metric.
        if (Objects.equal(url, mLastUrl)) {
            PlayerDLog.logf("IVAWebView - RepeatedStartedURL");
            return;
        }

        PlayerDLog.logf("IVAWebView - Loading URL: %s", PlayerDLog.maskString(url));
        mErrorEncountered = false;
        mCurrentLoadStatus = LoadStatus.LOAD_SUCCESS;
        mLastUrl = url;
        mIvaEventReporter.reportIVAWebViewClientMetric(IvaCounterMetric.IVA_WEBVIEW_CLIENT_LOADING.toString());
        mAdClipSimidPlayerJSHandler.reportCounterMetricToPmet(IVAPmetMetric.IVA_WEBVIEW_CLIENT_LOADING);
    }

    @Override
    public void onPageFinished(@Nonnull final WebView view, @Nonnull final String url) {
        super.onPageFinished(view, url);

        Preconditions.checkNotNull(view, "webView");
        Preconditions.checkNotNull(url, "url");

        // The error path wins over success. Success is counted only when the finished URL is the
        // one last started.
        if (mErrorEncountered) {
            onErrorPageLoad(mCurrentLoadStatus, view);
        } else if (url.equals(mLastUrl)) {
            PlayerDLog.logf("IVAWebView - Finished Loading URL: %s", PlayerDLog.maskString(url));
            onSuccessfulPageLoad();
            // redraw webview
            view.invalidate();
        }

        // Cleared on every finish so the next page starts without a stale error.
        mErrorEncountered = false;
    }

    @Override
    public void onReceivedHttpError(@Nonnull final WebView view, @Nonnull final WebResourceRequest request,
                                    @Nonnull final WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);

        Preconditions.checkNotNull(view, "view");
        Preconditions.checkNotNull(request, "request");
        Preconditions.checkNotNull(errorResponse, "errorResponse");

        // Only main frame or container HTML request errors are handled
        if (!request.isForMainFrame() && !IvaServerConfig.getInstance().getSimidContainerUrl().equals(request.getUrl().toString())) {
            return;
        }

        mErrorEncountered = true;
        // HTTP codes never match a LoadStatus code, so for example a 404 is recorded as
        // LOAD_FAIL_UNDEFINED.
        mCurrentLoadStatus = LoadStatus.getLoadStatusForErrorCode(errorResponse.getStatusCode());
    }

    /**
     * Reports the load error and invokes a retry of the load if it is possible.
     */
    private void onErrorPageLoad(@Nonnull final LoadStatus status, @Nonnull final WebView webView) {
        Preconditions.checkNotNull(webView, "view");
        Preconditions.checkNotNull(status, "status");

        final boolean hasDataConnection = NetworkConnectionManager.getInstance().hasDataConnection();
        // Without a data connection, the actual status is replaced by LOAD_FAIL_NO_NETWORK in the
        // report.
        final LoadStatus reportableLoadStatus = hasDataConnection ? status : LoadStatus.LOAD_FAIL_NO_NETWORK;
        mIvaEventReporter.reportIVAWebViewClientMetric(reportableLoadStatus.toReportableString());
        mAdClipSimidPlayerJSHandler.reportCounterMetricToPmet(IVAPmetMetric.IVA_WEBVIEW_CLIENT_LOAD_ERROR);

        // When no retry happens, retryLoadIfNecessary has already marked the container
        // FAILED_PERMANENTLY.
        boolean retried = retryLoadIfNecessary(webView);
        if (!retried) {
            if (!hasDataConnection) {
                PlayerDLog.logf("IVAWebView - Ignoring reporting error status (%s) because device has no internet connection, showing no connection dialog", status);
            }
        }
    }

    private void onSuccessfulPageLoad() {
        // Measured from the first attempt's start, so for example 4 loads with 3 delays of 500 ms
        // report at least 1500 ms.
        mIvaEventReporter.reportIVAWebViewClientLoadTime(SystemClock.elapsedRealtime() - mLoadStartTimeInMs);
        mIvaEventReporter.reportIVAWebViewClientMetric(IvaCounterMetric.IVA_WEBVIEW_CLIENT_LOAD_SUCCESS.toString());
        mAdClipSimidPlayerJSHandler.reportCounterMetricToPmet(IVAPmetMetric.IVA_WEBVIEW_CLIENT_LOAD_SUCCESS);

        // Reset so the next fresh load restarts the latency timer and gets its full set of
        // retries.
        mLoadAttemptCount = 0;
    }

    private void stop(final WebView webView) {
        webView.stopLoading();
    }

    /**
     * @return true, if the load was retried.
     */
    private boolean retryLoadIfNecessary(@Nonnull final WebView webView) {
        Preconditions.checkNotNull(webView, "view");

        // The count rises only when a retry runs. The initial load plus 3 retries gives 4 loads
        // before the container is marked FAILED_PERMANENTLY.
        if (mLoadAttemptCount >= MAX_LOAD_ATTEMPT_COUNT) {
            mIvaEventReporter.reportIVAWebViewClientMetric(IvaCounterMetric.IVA_WEBVIEW_CLIENT_LOAD_FAILURE.toString());
            mAdClipSimidPlayerJSHandler.setContainerLoadStatus(IvaContainerLoadStatus.FAILED_PERMANENTLY);
            return false;
        }

        // The current load is halted before the delayed reload is scheduled.
        stop(webView);

        /** Convenient class to help with the retry loading implementation. */
        class RefreshNetworkAndReload implements Runnable {
            @Override
            public void run() {
                // The network refresh is asynchronous; the reload does not wait for it to finish.
                NetworkConnectionManager.getInstance().refreshNetworkInfoAsync();
                mLoadAttemptCount++;
                // Always reloads the configured container URL, whatever URL actually failed.
                webView.loadUrl(IvaServerConfig.getInstance().getSimidContainerUrl());
            }
        }

        // Each retry waits 500 ms, so three retries add at least 1500 ms.
        mUiHandler.postDelayed(new RefreshNetworkAndReload(), RETRY_LOAD_DELAY_MILLIS);
        return true;
    }

    public void setErrorEncountered(final boolean errorEncountered) {
        mErrorEncountered = errorEncountered;
    }

    public boolean getErrorEncountered() {
        return mErrorEncountered;
    }

    /**
     * Setting the count to 0 makes the next onPageStarted restart the latency timer.
     */
    public void setLoadAttemptCount(final int loadAttemptCount) {
        mLoadAttemptCount = loadAttemptCount;
    }

    public int getLoadAttemptCount() {
        return mLoadAttemptCount;
    }

    /**
     * Replaces the main-looper handler; retries then run on the new handler's thread.
     */
    public void setUiHandler(@Nonnull final Handler handler) {
        mUiHandler = Preconditions.checkNotNull(handler, "handler");
    }

    public void setLoadStartTimeInMs(final long loadStartTimeInMs) {
        mLoadStartTimeInMs = loadStartTimeInMs;
    }
}
