/*
 * Sets up QoS reporting for one content session. The constructor builds a download client context
 * from the video specification and session IDs, then creates a composite QoS reporter and a
 * standalone playback reporter keyed by the user watch session ID. bindListeners attaches the
 * content and licensing listeners to the session's dispatcher with the composite reporter's
 * matching sub-reporters. It skips this for cache sessions unless the config enables it.
 * releaseListeners releases only listeners that were bound, and URL-fetch failures are reported
 * through the content reporter using the content listener's subtype table.
 */
package com.amazon.avod.qos.listeners;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentException.ContentError;
import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.qos.ErrorReportingConfiguration;
import com.amazon.avod.qos.QoSConfig;
import com.amazon.avod.qos.model.QosClientContext;
import com.amazon.avod.qos.reporter.CompositeSmoothStreamingEventReporter;
import com.amazon.avod.qos.reporter.QosEventReporterFactory;
import com.amazon.avod.util.PlayerDLog;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Manages QoSEvents for a given stream.
 */
public class QoSEventManager {

    /**
     * Package-visible listeners that bindListeners binds and setContentSessionType and
     * setAudioLanguage forward to.
     */
    final ContentManagementEventListener mContentListener;
    final LicenseAcquisitionEventListener mLicensingListener;

    private final CompositeSmoothStreamingEventReporter mCompositeReporter;
    private final PlaybackEventReporter mReporter;
    private final ErrorReportingConfiguration mErrorConfig;
    private final QoSConfig mConfig;
    private final VideoSpecification mVideoSpec;

    /**
     * Stays null until bindListeners binds the listeners, which is how releaseListeners knows
     * there is nothing to release.
     */
    private QosEventListenerBase [] mQosEventListeners;

    public QoSEventManager(@Nonnull final QosEventReporterFactory reporterFactory,
                           @Nonnull final VideoSpecification videoSpec,
                           @Nonnull final ErrorReportingConfiguration errorConfig,
                           @Nonnull final QoSConfig config,
                           @Nonnull final ContentManagementEventListener contentListener,
                           @Nonnull final LicenseAcquisitionEventListener licensingListener,
                           @Nonnull final Map<String, String> downloadSessionIds) {
        mVideoSpec = videoSpec;
        // The user watch session ID from this context also keys the standalone reporter created
        // below.
        final QosClientContext clientContext = QosClientContext.forContentDownload(mVideoSpec, downloadSessionIds);

        mCompositeReporter = reporterFactory.newQosEventReporter(clientContext);
        mReporter = reporterFactory.newStandaloneEventReporter(clientContext.getUserWatchSessionId());

        mErrorConfig = errorConfig;
        mConfig = config;
        mContentListener = contentListener;
        mLicensingListener = licensingListener;
    }

    @Nonnull
    public PlaybackEventReporter getPlaybackEventReporter() {
        return mReporter;
    }

    public void reportErrorFetchingContentUrls(final ContentException exception, final boolean forceForegroundSeverity) {
        final String description = exception.toString();
        // Same classification as content errors: an unmapped code falls back to the UNKNOWN_ERROR
        // subtype "DownloadErrorUnknown".
        final String subtype = ContentManagementEventListener.ERROR_SUBTYPE_MAP.get(exception.getErrorCode());
        final String nonNullSubtype = subtype != null ?
                subtype : ContentManagementEventListener.ERROR_SUBTYPE_MAP.get(ContentError.UNKNOWN_ERROR);
        // A forced call always uses severity 3; otherwise the severity is computed with the
        // retriable flag set to false.
        final int severity = forceForegroundSeverity ?
                3 : mErrorConfig.getSeverityFor(exception, false, exception.getStatusCode());
        // The exception's URL is turned into text when present, otherwise null is reported.
        final String url = exception.getUrl() != null ? exception.getUrl().toString() : null;
        mCompositeReporter.getContentReporter().onError(nonNullSubtype, description, severity, exception.getErrorCode().name(), url);
    }

    public void bindListeners(@Nonnull final ContentSession contentSession,
                              @Nonnull final ContentSessionType contentType) {
        // Because && binds tighter than ||, this reads (not CONTENT_CACHE and not LIVE_CACHE) or
        // caching metrics enabled. For example, a LIVE_CACHE session with the config off logs and
        // binds nothing, while STREAMING always binds.
        if (contentType != ContentSessionType.CONTENT_CACHE &&
                contentType != ContentSessionType.LIVE_CACHE ||
                mConfig.shouldReportMetricsForCaching()) {

            // Each listener gets its own sub-reporter from the composite reporter, but both share
            // the session's dispatcher.
            mContentListener.bind(contentSession.getEventDispatcher(),
                    mCompositeReporter.getContentReporter());
            mLicensingListener.bind(contentSession.getEventDispatcher(),
                    mCompositeReporter.getLicensingReporter());

            mQosEventListeners = new QosEventListenerBase[] {
                    mContentListener, mLicensingListener
            };

        } else {
            PlayerDLog.logf("DWNLD Not reporting qos for content cache events because server config is off");
        }
    }

    public void releaseListeners() {
        if (mQosEventListeners != null) {
            // Only the listeners recorded by bindListeners are released, so a session that skipped
            // binding releases nothing.
            for (QosEventListenerBase listener : mQosEventListeners) {
                listener.release();
            }
        }
    }

    public void setContentSessionType(@Nonnull ContentSessionType contentSessionType) {
        // The content listener stores its reporter only when bound, so this and setAudioLanguage
        // need bindListeners to have bound it first.
        mContentListener.setContentSessionType(contentSessionType);
    }

    public void setAudioLanguage(final @Nullable String language) {
        mContentListener.setAudioLanguage(language);
    }
}
