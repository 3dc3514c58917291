/*
 * Runs ad error and tracker reports on the supplied executor, one task per report, so the network
 * sends happen off the caller's thread and an AdNetworkException is logged instead of reaching the
 * caller. Break-level errors go to AdBreakInfo.sendError, clip-level errors and IVA trackers go to
 * AdInfo. The IVA methods also count loading and failure metrics: always on the IvaEventReporter
 * singleton, and on the creative JS handler too once setAdClipSimidCreativeJSHandler has been
 * called. Every method returns as soon as its tasks are queued.
 */
package com.amazon.avod.media.ads.internal;

import com.amazon.avod.ads.api.AdBreakErrorCode;
import com.amazon.avod.ads.api.AdBreakInfo;
import com.amazon.avod.ads.api.AdInfo;
import com.amazon.avod.ads.api.AdInfoErrorCode;
import com.amazon.avod.ads.api.AdNetworkException;
import com.amazon.avod.ads.api.Duration;
import com.amazon.avod.media.playback.iva.IVAPmetMetric;
import com.amazon.avod.playback.session.iva.simid.AdClipSimidCreativeJSHandler;
import com.amazon.avod.playback.session.iva.simid.IvaAloysiusMetric;
import com.amazon.avod.playback.session.iva.simid.IvaEventReporter;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;

/**
 * Wrapper to report ad errors. Always reporting on background thread.
 */
public class AdErrorReporter {
    /**
     * Every reporting method queues its work here, and nothing in this class shuts it down.
     */
    private final ExecutorService mExecutor;
    /**
     * Stays null until the setter runs. While it is null, the handler metric calls are skipped but
     * the IvaEventReporter metrics still fire. It is read when a task runs, not when the task is
     * queued.
     */
    private AdClipSimidCreativeJSHandler mAdClipSimidCreativeJSHandler;
    private final IvaEventReporter mIvaEventReporter;

    /**
     * Create new instance.
     */
    public AdErrorReporter(final ExecutorService executor) {
        mExecutor = executor;
        // The singleton is fetched once here and reused by every IVA task.
        mIvaEventReporter = IvaEventReporter.getInstance();
    }

    /**
     * Helper method to report error.
     */
    void sendVmapError(final AdBreakInfo adBreak, final AdBreakErrorCode errorCode) {
        // The task passes null as the second argument to AdBreakInfo.sendError. A failed send is
        // only logged, so the caller never learns of it.
        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    PlayerDLog.logf("Sending AdBreak error: %s", errorCode);
                    adBreak.sendError(errorCode, null);
                } catch (AdNetworkException e) {
                    PlayerDLog.exceptionf(e, "Failure to send VMAP error of type %s", errorCode);
                }

            }

        });
    }

    /**
     * Helper to report VAST error on background thread.
     */
    void sendError(final AdInfo adInfo, final AdInfoErrorCode errorCode) {
        // Both shorter overloads call the four-argument version with null for the play head, and
        // this one with null for the asset URI too.
        sendError(adInfo, errorCode, null, null);
    }

    /**
     * Helper to report VAST error on background thread.
     */
    void sendError(final AdInfo adInfo, final AdInfoErrorCode errorCode, final URI assetUri) {
        sendError(adInfo, errorCode, null, assetUri);
    }

    /**
     * Inside the task a null adInfo only produces a warning and nothing is sent. Otherwise
     * playHead and assetUri are forwarded as given, and either may be null.
     */
    void sendError(final AdInfo adInfo, final AdInfoErrorCode errorCode, final Duration playHead,
                   final URI assetUri) {
        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    if (null != adInfo) {
                        PlayerDLog.logf("Sending AdInfo error: %s play head: %s uri: %s", errorCode, playHead, assetUri);
                        adInfo.sendError(errorCode, playHead, assetUri);
                    } else {
                        PlayerDLog.warnf("AdInfo is null. Error: %s play head: %s uri: %s", errorCode, playHead, assetUri);
                    }
                } catch (AdNetworkException e) {
                    PlayerDLog.exceptionf(e, "Failure to send VAST error of type: %s play head: %s uri: %s", errorCode, playHead, assetUri);
                }
            }

        });
    }

    /**
     * Helper to report IVA VAST error on background thread.
     */
    public void sendIVAError(final AdInfo adInfo, final String errorCode, URI uri,
                                 String elementName) {

        // The loading metrics are counted before the send, so a failed send produces both a
        // loading count and a failure count for the same error.
        mExecutor.execute(() -> {
            try {
                if (adInfo != null) {
                    PlayerDLog.logf("Sending AdInfo IVA error: %s error url: %s", errorCode, uri);
                    if (mAdClipSimidCreativeJSHandler != null) {
                        mAdClipSimidCreativeJSHandler
                                .reportCounterMetricToPmet(IVAPmetMetric.ERROR_TRACKER_LOADING);
                    }
                    mIvaEventReporter.reportIVAErrorTrackerMetric(
                            IvaAloysiusMetric.IvaCounterMetric.ERROR_TRACKER_LOADING);
                    // Without a URI the error goes through the generic sendError path with a null
                    // play head and URI, and elementName is dropped. With a URI, sendIVAError
                    // receives the element name as well.
                    if (uri == null) {
                        adInfo.sendError(errorCode, null, null);
                    } else {
                        adInfo.sendIVAError(errorCode, uri, elementName);
                    }
                } else {
                    PlayerDLog.warnf("AdInfo is null. IVA Error: %s error url: %s", errorCode,
                            uri);
                }
            } catch (AdNetworkException e) {
                // The handler records the failure twice: once as a plain counter and once tagged
                // with the error code string.
                if (mAdClipSimidCreativeJSHandler != null) {
                    mAdClipSimidCreativeJSHandler.reportCounterMetricToPmet(
                            IVAPmetMetric.ERROR_TRACKER_FAILURE);
                    mAdClipSimidCreativeJSHandler.reportCounterMetricToPmet(
                            IVAPmetMetric.ERROR_TRACKER_FAILURE, errorCode);
                }
                mIvaEventReporter.reportIVAErrorTrackerMetric(
                        IvaAloysiusMetric.IvaCounterMetric.ERROR_TRACKER_FAILURE);
                PlayerDLog.exceptionf(e,
                        "Failure to send IVA VAST error of type: %s url: %s", errorCode, uri);
            }
        });
    }

    /**
     * Each URL becomes its own task, so an empty list queues nothing and one failed URL does not
     * stop the others.
     */
    public void sendIVATrackers(final AdInfo adInfo, List<URL> uris) {
        for (URL uri : uris) {
            sendIVATracker(adInfo, uri);
        }
    }

    private void sendIVATracker(final AdInfo adInfo, final URL uri) {
        mExecutor.execute(() -> {
            try {
                if (adInfo != null) {
                    if (mAdClipSimidCreativeJSHandler != null) {
                        mAdClipSimidCreativeJSHandler
                                .reportCounterMetricToPmet(IVAPmetMetric.EVENT_TRACKER_LOADING);
                    }
                    mIvaEventReporter.reportIVAEventTrackerMetric(
                            IvaAloysiusMetric.IvaCounterMetric.EVENT_TRACKER_LOADING);
                    adInfo.sendIVATrackers(uri);
                    // Logged only when sendIVATrackers returned without throwing.
                    PlayerDLog.logf("Successfully sent tracking URL: %s", uri);
                } else {
                    PlayerDLog.warnf("IVA Send Tracker Error: Ad info is null");
                }
            } catch (AdNetworkException exception) {
                if (mAdClipSimidCreativeJSHandler != null) {
                    mAdClipSimidCreativeJSHandler.reportCounterMetricToPmet(
                            IVAPmetMetric.EVENT_TRACKER_FAILURE);
                }
                mIvaEventReporter.reportIVAEventTrackerMetric(
                        IvaAloysiusMetric.IvaCounterMetric.EVENT_TRACKER_FAILURE);
                PlayerDLog.exceptionf(exception, "Failed to send tracking URL %s", uri);
            }
        });
    }

    public void setAdClipSimidCreativeJSHandler(
        @Nonnull AdClipSimidCreativeJSHandler adClipSimidCreativeJSHandler) {
        // A null argument throws NullPointerException on the caller's thread, and a later call
        // replaces the current handler.
        mAdClipSimidCreativeJSHandler = Preconditions
            .checkNotNull(adClipSimidCreativeJSHandler, "IVA AdClipSimidCreativeJSHandler is null");
    }
}
