/*
 * Bridges the player and the SIMID container page in a `WebView`. `initialize` configures the view
 * on the main thread, registers the player-side JS object and loads the container. Load status
 * then moves through `setContainerLoadStatus`, with `retryLoadingContainer` reloading a limited
 * number of times. Clips that arrive before the container is ready are kept in a preload queue and
 * a start set, which `preloadPendingClips` drains. Every creative message is turned into a
 * JavaScript call and run on the main thread through `runOnUiThread`. Status and the pending
 * collections are guarded by `mLock`, start times live in a concurrent map, and the listener and
 * reporter are volatile.
 */
package com.amazon.avod.playback.session.iva.simid;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import com.amazon.avod.ads.parser.vast.IvaVastIdentifiers;
import com.amazon.avod.json.JacksonCache;
import com.amazon.avod.media.ads.internal.AdException;
import com.amazon.avod.media.playback.iva.IVAClientRequestHandler;
import com.amazon.avod.media.playback.iva.IVAPmetMetric;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusErrorEventReporter;
import com.amazon.avod.playback.config.IvaServerConfig;
import com.amazon.avod.playback.session.iva.simid.message.Dimensions;
import com.amazon.avod.playback.session.iva.simid.message.EndCreativeArgs;
import com.amazon.avod.playback.session.iva.simid.message.EnvironmentData;
import com.amazon.avod.playback.session.iva.simid.message.EndCreativeCode;
import com.amazon.avod.playback.session.iva.simid.message.FatalErrorArgs;
import com.amazon.avod.playback.session.iva.simid.message.PreloadArgs;
import com.amazon.avod.playback.session.iva.simid.message.TimeUpdateArgs;
import com.amazon.avod.util.PlayerDLog;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * {@code PlayerToCreativeSimidApi} implementation: drives the SIMID container page loaded into the IVA
 * {@link WebView}. It loads the container (the URL from {@link IvaServerConfig}), exposes the
 * {@link AdClipSimidPlayerJSHandler} to the page, tracks the container's load status (with retries), keeps the
 * clips that wait for the container to finish loading, and sends each player message to the creative as a call of
 * {@code simidCreative.<message>(creativeId, args)} in the page. Every WebView call runs on the main thread.
 */
public class AdClipSimidCreativeJSHandler implements PlayerToCreativeSimidApi {
    /**
     * Name under which the {@link AdClipSimidPlayerJSHandler} is visible to the container page.
     */
    static final String PLAYER_JS_INTERFACE_NAME = "simidPlayer";
    /**
     * The container page's object that receives the player-to-creative messages.
     */
    private static final String CREATIVE_JS_OBJECT = "simidCreative";
    /**
     * Loads of the container after the first that are attempted when it reports a failure.
     */
    private static final int MAX_CONTAINER_LOAD_RETRIES = 3;
    /**
     * Builds the generic error message, for example code "E1" becomes "IVA:E1".
     */
    private static final String IVA_ERROR_PREFIX = "IVA:";

    private final WebView mWebView;
    private final IVAClientRequestHandler mIvaRequestHandler;
    private final AdClipSimidPlayerJSHandler mPlayerJSHandler;
    private final IvaServerConfig mIvaServerConfig;
    private final Handler mUiHandler;

    /**
     * Guards `mContainerLoadStatus`, `mPendingPreloadQueue` and `mPendingStartSet`.
     */
    private final Object mLock = new Object();
    /**
     * Stays `PENDING_LOAD` until the first load sets it to `LOADING`.
     */
    private IvaContainerLoadStatus mContainerLoadStatus = IvaContainerLoadStatus.PENDING_LOAD;
    /**
     * Insertion order decides preload order. Adding the same creative id again replaces its args
     * but keeps its original place.
     */
    private final Map<String, PreloadArgs> mPendingPreloadQueue = new LinkedHashMap<>();
    /**
     * A set, so asking twice to start one clip records it once.
     */
    private final Set<String> mPendingStartSet = new LinkedHashSet<>();
    /**
     * Concurrent, because it is read and written without `mLock`.
     */
    private final Map<String, Long> mCreativeStartTimes = new ConcurrentHashMap<>();

    @Nullable
    private volatile IvaContainerLoadStatusListener mContainerLoadStatusListener;
    @Nullable
    private volatile AloysiusErrorEventReporter mErrorEventReporter;
    /**
     * Set each time a load begins, including on retries.
     */
    private volatile long mLoadStartTimeInMs;
    /**
     * Incremented only by `retryLoadingContainer` and never reset in this class, so it counts
     * retries over the object's lifetime.
     */
    private volatile int mNumOfLoadRetries;
    /**
     * These three fields keep their initial values until `initialize` replaces them.
     * `preloadCreative` copies them into each creative's environment data.
     */
    private Dimensions mWebViewDimensions = new Dimensions();
    private String mAppPackageName = "";
    private String mDeviceId = "";

    public AdClipSimidCreativeJSHandler(@Nonnull final WebView webView,
                                        @Nonnull final IVAClientRequestHandler ivaRequestHandler) {
        // The public constructor uses the shared server config and a handler on the main looper.
        this(webView, ivaRequestHandler, IvaServerConfig.getInstance(), new Handler(Looper.getMainLooper()));
    }

    AdClipSimidCreativeJSHandler(@Nonnull final WebView webView,
                                 @Nonnull final IVAClientRequestHandler ivaRequestHandler,
                                 @Nonnull final IvaServerConfig ivaServerConfig,
                                 @Nonnull final Handler uiHandler) {
        mWebView = Preconditions.checkNotNull(webView, "webView");
        mIvaRequestHandler = Preconditions.checkNotNull(ivaRequestHandler, "ivaRequestHandler");
        mIvaServerConfig = Preconditions.checkNotNull(ivaServerConfig, "ivaServerConfig");
        mUiHandler = Preconditions.checkNotNull(uiHandler, "uiHandler");
        // Passes `this` so the page-facing handler can call back into this class.
        mPlayerJSHandler = new AdClipSimidPlayerJSHandler(mIvaRequestHandler, this);
    }

    /**
     * Sets up the web view and starts loading the SIMID container.
     *
     * @param webViewDimensions position and size of the web view, sent to the creatives
     * @param appPackageName the application id, sent to the creatives
     * @param deviceId the device id, sent to the creatives
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void initialize(@Nonnull final Dimensions webViewDimensions,
                           @Nonnull final String appPackageName,
                           @Nonnull final String deviceId) {
        // Stored before any UI work is posted, so a preload sent later sees these values.
        mWebViewDimensions = Preconditions.checkNotNull(webViewDimensions, "webViewDimensions");
        mAppPackageName = Preconditions.checkNotNull(appPackageName, "appPackageName");
        mDeviceId = Preconditions.checkNotNull(deviceId, "deviceId");
        // WebView calls must run on the main thread. `runOnUiThread` runs the block at once when
        // already there, and posts it otherwise.
        runOnUiThread(() -> {
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            // Registered before `loadContainer`, since WebView exposes an added interface only to
            // pages loaded after it is added.
            mWebView.addJavascriptInterface(mPlayerJSHandler, PLAYER_JS_INTERFACE_NAME);
            mWebView.setWebViewClient(new IvaWebViewClient(mPlayerJSHandler));
            loadContainer();
        });
    }

    /**
     * Loads the container page again after a failed load, up to {@link #MAX_CONTAINER_LOAD_RETRIES} times; after
     * that the container is marked {@link IvaContainerLoadStatus#FAILED_PERMANENTLY}.
     */
    public void retryLoadingContainer() {
        // With three retries, the fourth failure report marks the container permanently failed. In
        // all, one first load plus three retries are attempted.
        if (mNumOfLoadRetries >= MAX_CONTAINER_LOAD_RETRIES) {
            PlayerDLog.warnf("IVA container failed to load after %d retries", mNumOfLoadRetries);
            setContainerLoadStatus(IvaContainerLoadStatus.FAILED_PERMANENTLY);
            return;
        }
        // Incremented on the caller's thread before the load is posted, so `loadContainer`'s log
        // shows the new count.
        mNumOfLoadRetries++;
        runOnUiThread(this::loadContainer);
    }

    private void loadContainer() {
        final String containerUrl = mIvaServerConfig.getSimidContainerUrl();
        PlayerDLog.logf("IVA loading container %s (retry %d)", PlayerDLog.maskString(containerUrl), mNumOfLoadRetries);
        // Uses `SystemClock.elapsedRealtime()`, which is unaffected by wall-clock changes, so load
        // durations computed from `getLoadStartTimeInMs()` stay consistent.
        mLoadStartTimeInMs = SystemClock.elapsedRealtime();
        // Set before `loadUrl`, so the listener hears `LOADING` before any result of the load.
        setContainerLoadStatus(IvaContainerLoadStatus.LOADING);
        mWebView.loadUrl(containerUrl);
    }

    public void setIVAContainerLoadStatusListener(@Nullable final IvaContainerLoadStatusListener listener) {
        mContainerLoadStatusListener = listener;
    }

    public void setErrorEventReporter(@Nonnull final AloysiusErrorEventReporter errorEventReporter) {
        mErrorEventReporter = Preconditions.checkNotNull(errorEventReporter, "errorEventReporter");
    }

    @Nonnull
    public IvaContainerLoadStatus getContainerLoadStatus() {
        synchronized (mLock) {
            return mContainerLoadStatus;
        }
    }

    /**
     * Records the container's load status and tells the status listener, if one is set.
     */
    public void setContainerLoadStatus(@Nonnull final IvaContainerLoadStatus loadStatus) {
        Preconditions.checkNotNull(loadStatus, "loadStatus");
        // Only the write is locked. The listener is called outside `mLock`, so listener code never
        // runs while the lock is held.
        synchronized (mLock) {
            mContainerLoadStatus = loadStatus;
        }
        final IvaContainerLoadStatusListener listener = mContainerLoadStatusListener;
        if (listener != null) {
            // Called on whichever thread set the status, which may be the main thread when a load
            // starts.
            listener.onStatusChanged(loadStatus);
        }
    }

    public long getLoadStartTimeInMs() {
        return mLoadStartTimeInMs;
    }

    public int getNumOfLoadRetries() {
        return mNumOfLoadRetries;
    }

    /**
     * @return the elapsed-realtime millis at which the creative was started, or now if it never was
     */
    public long getCreativeStartTime(@Nonnull final String creativeId) {
        final Long startTime = mCreativeStartTimes.get(creativeId);
        // A creative that was never started, or has ended, falls back to the current time, so an
        // elapsed time measured from it comes out as 0.
        return startTime != null ? startTime : SystemClock.elapsedRealtime();
    }

    /**
     * Keeps a clip whose preload must wait until the container has loaded.
     */
    public void addClipToPendingPreloadQueue(@Nonnull final String creativeId, @Nonnull final PreloadArgs preloadArgs) {
        Preconditions.checkNotNull(creativeId, "creativeId");
        Preconditions.checkNotNull(preloadArgs, "preloadArgs");
        synchronized (mLock) {
            // A second preload for the same creative replaces the args kept earlier.
            mPendingPreloadQueue.put(creativeId, preloadArgs);
        }
    }

    public void removeClipFromPendingPreloadQueue(@Nonnull final String creativeId) {
        synchronized (mLock) {
            mPendingPreloadQueue.remove(creativeId);
        }
    }

    /**
     * Keeps a clip whose start was asked for before its preload could run; it is started right after that preload.
     */
    public void addClipToPendingStartSet(@Nonnull final String creativeId) {
        Preconditions.checkNotNull(creativeId, "creativeId");
        synchronized (mLock) {
            mPendingStartSet.add(creativeId);
        }
    }

    public void removeClipFromPendingStartSet(@Nonnull final String creativeId) {
        synchronized (mLock) {
            mPendingStartSet.remove(creativeId);
        }
    }

    /**
     * Preloads, in arrival order, every clip that waited for the container, and starts those whose start was asked
     * for meanwhile.
     */
    public void preloadPendingClips() {
        final List<Map.Entry<String, PreloadArgs>> pendingPreloads;
        final Set<String> pendingStarts;
        synchronized (mLock) {
            // Snapshots and clears the queue under the lock, then sends outside it. Clips queued
            // during the flush wait for the next call.
            pendingPreloads = new ArrayList<>(mPendingPreloadQueue.entrySet());
            mPendingPreloadQueue.clear();
            // The start set is copied, not cleared. Only ids preloaded in this flush are removed
            // from it, so other ids stay pending.
            pendingStarts = new LinkedHashSet<>(mPendingStartSet);
        }
        for (final Map.Entry<String, PreloadArgs> pending : pendingPreloads) {
            preloadCreative(pending.getKey(), pending.getValue());
            // The start is sent right after that clip's preload. Both go through `runOnUiThread`
            // in order, and the script for the start runs after the one for the preload.
            if (pendingStarts.contains(pending.getKey())) {
                removeClipFromPendingStartSet(pending.getKey());
                startCreative(pending.getKey());
            }
        }
    }

    @Override
    public void preloadCreative(@Nonnull final String creativeId, @Nonnull final PreloadArgs preloadArgs) {
        Preconditions.checkNotNull(creativeId, "creativeId");
        Preconditions.checkNotNull(preloadArgs, "preloadArgs");
        // The preload listener is registered before the message is sent, so the creative's replies
        // have somewhere to go.
        mPlayerJSHandler.setIvaListener(creativeId, preloadArgs.getPreloadListener());
        // The creative is told where it is drawn and which app and device it runs on.
        final EnvironmentData environmentData = preloadArgs.getInitParams().getEnvironmentData();
        // Init params without environment data are sent as given.
        if (environmentData != null) {
            environmentData.setCreativeDimensions(mWebViewDimensions);
            environmentData.setAppId(mAppPackageName);
            environmentData.setDeviceId(mDeviceId);
        }
        sendMessage("preloadCreative", creativeId, preloadArgs.getInitParams());
    }

    @Override
    public void startCreative(@Nonnull final String creativeId) {
        // Recorded before the message is queued, so `getCreativeStartTime` reflects the request
        // time.
        mCreativeStartTimes.put(creativeId, SystemClock.elapsedRealtime());
        sendMessage("startCreative", creativeId, null);
    }

    @Override
    public void endCreative(@Nonnull final String creativeId, @Nonnull final EndCreativeCode endCreativeCode) {
        Preconditions.checkNotNull(endCreativeCode, "endCreativeCode");
        // Removing the time on end, as on fatal error, makes `getCreativeStartTime` fall back to
        // now for this creative.
        mCreativeStartTimes.remove(creativeId);
        sendMessage("endCreative", creativeId, new EndCreativeArgs(endCreativeCode));
    }

    @Override
    public void fatalError(@Nonnull final String creativeId, @Nonnull final FatalErrorArgs fatalErrorArgs) {
        mCreativeStartTimes.remove(creativeId);
        sendMessage("fatalError", creativeId, fatalErrorArgs);
    }

    @Override
    public void appBackgrounded(@Nonnull final String creativeId) {
        sendMessage("appBackgrounded", creativeId, null);
    }

    @Override
    public void appForegrounded(@Nonnull final String creativeId, final boolean hasWarmedUpSession) {
        final Map<String, Object> args = new LinkedHashMap<>();
        // Sent as `{"hasWarmedUpSession":true}` or `false`.
        args.put("hasWarmedUpSession", hasWarmedUpSession);
        sendMessage("appForegrounded", creativeId, args);
    }

    /**
     * @param currentTime position in the ad, in milliseconds; sent to the creative in seconds
     */
    @Override
    public void postMediaTimeUpdate(@Nonnull final String creativeId, final double currentTime) {
        // Divides by 1000, so 2500 ms is sent as 2.5 s.
        sendMessage("postMediaTimeUpdate", creativeId,
                new TimeUpdateArgs(currentTime / TimeUnit.SECONDS.toMillis(1)));
    }

    @Override
    public void postMediaEnded(@Nonnull final String creativeId) {
        sendMessage("postMediaEnded", creativeId, null);
    }

    @Override
    public void postMediaPlay(@Nonnull final String creativeId) {
        sendMessage("postMediaPlay", creativeId, null);
    }

    @Override
    public void postMediaPause(@Nonnull final String creativeId) {
        sendMessage("postMediaPause", creativeId, null);
    }

    @Override
    public void postMediaStalled(@Nonnull final String creativeId) {
        sendMessage("postMediaStalled", creativeId, null);
    }

    @Override
    public void postMediaPlaying(@Nonnull final String creativeId) {
        sendMessage("postMediaPlaying", creativeId, null);
    }

    @Override
    public void playerLog(@Nonnull final String creativeId, @Nonnull final String logInfo) {
        final Map<String, Object> args = new LinkedHashMap<>();
        args.put("message", logInfo);
        sendMessage("playerLog", creativeId, args);
    }

    /**
     * Asks the client to hide the web view of the creative.
     *
     * @param isError whether the creative is hidden because of a fatal error
     */
    public void hideWebview(@Nonnull final String creativeId, final boolean isError) {
        mPlayerJSHandler.callClientToHideWebview(creativeId, isError);
    }

    /**
     * Reports an IVA error to Aloysius as a (fatal or non-fatal) ad error.
     */
    public void reportAloysiusError(@Nullable final String errorMessage,
                                    @Nullable final String errorDescription,
                                    @Nonnull final String errorCode,
                                    final boolean isFatal,
                                    @Nullable final String impressionId,
                                    @Nullable final IvaVastIdentifiers identifiers) {
        // Read once, so a concurrent change cannot make it null between the check and the call.
        final AloysiusErrorEventReporter reporter = mErrorEventReporter;
        if (reporter == null) {
            PlayerDLog.warnf("IVA error %s (%s) not reported: no error event reporter", errorCode, errorMessage);
            return;
        }
        final String genericMessage = IVA_ERROR_PREFIX + errorCode;
        // Null parts are left out, for example "IvaError{message=m, impressionId=i}".
        final String specificMessage = MoreObjects.toStringHelper("IvaError")
                .omitNullValues()
                .add("message", errorMessage)
                .add("description", errorDescription)
                .add("impressionId", impressionId)
                .add("identifiers", identifiers)
                .toString();
        // The same detail text is used for both the report and the wrapped `AdException`.
        reporter.reportError(genericMessage, specificMessage, isFatal, new AdException(specificMessage));
    }

    public void reportCounterMetricToPmet(@Nonnull final IVAPmetMetric metric) {
        mPlayerJSHandler.reportCounterMetricToPmet(metric);
    }

    public void reportCounterMetricToPmet(@Nonnull final IVAPmetMetric metric, @Nonnull final String msg) {
        mPlayerJSHandler.reportCounterMetricToPmet(metric, msg);
    }

    /**
     * Calls {@code simidCreative.<message>(creativeId[, args])} in the container page; args are sent as JSON.
     */
    private void sendMessage(@Nonnull final String message, @Nonnull final String creativeId, @Nullable final Object args) {
        Preconditions.checkNotNull(creativeId, "creativeId");
        final String script;
        try {
            // The creative id is written as a JSON string literal, so quotes or backslashes in it
            // are escaped before the id is placed in the script.
            final String creativeIdJson = JacksonCache.OBJECT_MAPPER.writeValueAsString(creativeId);
            // For example, `simidCreative.startCreative("c1");`. With args, they follow as a JSON
            // value, such as `simidCreative.playerLog("c1", {"message":"x"});`.
            script = args == null
                    ? String.format("%s.%s(%s);", CREATIVE_JS_OBJECT, message, creativeIdJson)
                    : String.format("%s.%s(%s, %s);", CREATIVE_JS_OBJECT, message, creativeIdJson,
                            JacksonCache.OBJECT_MAPPER.writeValueAsString(args));
        } catch (final JsonProcessingException e) {
            // On a serialization failure the message is dropped after logging, and nothing is sent
            // to the page.
            PlayerDLog.exceptionf(e, "IVA unable to serialize %s for %s", message, creativeId);
            return;
        }
        PlayerDLog.devf("IVA sending %s to creative %s", message, creativeId);
        // The null callback discards the script's result.
        runOnUiThread(() -> mWebView.evaluateJavascript(script, null));
    }

    private void runOnUiThread(@Nonnull final Runnable runnable) {
        // The block runs inline on the main thread, so calls already there execute in order
        // without a posting delay. Calls from other threads are posted in order to the main-thread
        // handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mUiHandler.post(runnable);
        }
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("containerLoadStatus", getContainerLoadStatus())
                .add("numOfLoadRetries", mNumOfLoadRetries)
                .add("dimensions", mWebViewDimensions)
                .add("appPackageName", mAppPackageName)
                .toString();
    }
}
