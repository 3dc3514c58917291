/*
 * Turns content-session events from the event dispatcher into QoS reports on a per-session
 * ContentManagementEventReporter. bind must run before any handler or setter, since every handler
 * calls the reporter that bind stores. The session-starting event must come before fragment
 * downloaded or consumed events, because it stores the session context and picks the video
 * fragment reporter. Retriable errors pass through an exponential throttle that each downloaded
 * fragment resets. Fatal errors skip the throttle, and both kinds share one routine that picks the
 * subtype, severity and URL. The error subtype table is package-visible so that QoSEventManager
 * can classify URL-fetch failures the same way.
 */
package com.amazon.avod.qos.listeners;

import android.content.Context;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentException.ContentError;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.config.LiveStreamingPlaybackConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.event.CdnSwitchedEvent;
import com.amazon.avod.content.event.ContentEventErrorBase;
import com.amazon.avod.content.event.ContentEventFragmentConsumed;
import com.amazon.avod.content.event.ContentEventFragmentDownloaded;
import com.amazon.avod.content.event.ContentEventFragmentRequested;
import com.amazon.avod.content.event.ContentEventSecondaryDownloadEligibilityStateChanged;
import com.amazon.avod.content.event.ContentEventSessionStarting;
import com.amazon.avod.content.event.ContentStoreEvent;
import com.amazon.avod.content.event.FatalContentEventError;
import com.amazon.avod.content.event.FragmentInformationHolder;
import com.amazon.avod.content.event.RetriableContentEventError;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.StreamSelections;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.DownloadRequest;
import com.amazon.avod.media.framework.event.EventDispatcher;
import com.amazon.avod.qos.ErrorReportingConfiguration;
import com.amazon.avod.qos.EventThrottle;
import com.amazon.avod.qos.QoSConfig;
import com.amazon.avod.qos.WanFragmentDownloadCounter;
import com.amazon.avod.qos.internal.LowMemoryReceiver;
import com.amazon.avod.qos.listeners.fragmentreporter.DownloadedVideoFragmentReporter;
import com.amazon.avod.qos.listeners.fragmentreporter.FragmentReporter;
import com.amazon.avod.qos.listeners.fragmentreporter.SubmittedToRendererVideoFragmentReporter;
import com.amazon.avod.qos.metadata.DeliveryType;
import com.amazon.avod.qos.reporter.ContentManagementEventReporter;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.Preconditions2;
import com.amazon.avod.util.sequence.ExponentialSequence;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.eventbus.Subscribe;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Listener for all {@link com.amazon.avod.content.event} events.
 * This listener is to be instantiated once per every {@link com.amazon.avod.content.ContentSession}
 * and should not be bound to any other event manager
 */
public class ContentManagementEventListener extends QosEventListenerBase {

    /**
     * Several content errors share one reported subtype, for example DISK_ERROR, DISK_FULL and
     * FILE_MISSING all map to "DiskIOError". Both this class and QoSEventManager use the
     * UNKNOWN_ERROR entry as the fallback for any error code missing from this table.
     */
    static final ImmutableMap<ContentError, String> ERROR_SUBTYPE_MAP = new ImmutableMap.Builder<ContentException.ContentError, String>()
            .put(ContentError.DISK_ERROR, "DiskIOError")
            .put(ContentError.DISK_FULL, "DiskIOError")
            .put(ContentError.FILE_MISSING, "DiskIOError")
            .put(ContentError.DOWNLOAD_NOT_OWNED, "NoRightsNotOwned")
            .put(ContentError.STREAMING_NOT_OWNED, "NoRightsNotOwned")
            .put(ContentError.SERVICE_ERROR, "NetworkError")
            .put(ContentError.NETWORK_ERROR, "NetworkError")
            .put(ContentError.CDN_ERROR, "NetworkError")
            .put(ContentError.DATA_CONNECTION_UNAVAILABLE_ERROR, "DataConnectionUnavailableError")
            .put(ContentError.NO_AVAILABLE_DOWNLOAD_RIGHTS, "ConcurrencyError")
            .put(ContentError.NO_AVAILABLE_ONLINE_STREAMS, "ConcurrencyError")
            .put(ContentError.DEVICE_LIMIT_REACHED, "ConcurrencyError")
            .put(ContentError.TEMPORARILY_UNAVAILABLE, "ConcurrencyError")
            .put(ContentError.UNKNOWN_ERROR, "DownloadErrorUnknown")
            .build();

    /**
     * Map translating internal {@link ContentSessionType} to QoS enum.
     */
    private static final ImmutableMap<ContentSessionType, DeliveryType> CONSUMPTION_TYPE_MAP =
            Preconditions2.checkFullKeyMapping(ContentSessionType.class, new ImmutableMap.Builder<ContentSessionType, DeliveryType>()
                    .put(ContentSessionType.STREAMING, DeliveryType.STREAMING)
                    .put(ContentSessionType.STREAMING_CONTINUOUS, DeliveryType.STREAMING)
                    .put(ContentSessionType.DOWNLOAD, DeliveryType.DOWNLOAD)
                    .put(ContentSessionType.PROGRESSIVE_PLAYBACK, DeliveryType.DOWNLOAD)
                    .put(ContentSessionType.CONTENT_CACHE, DeliveryType.PRECACHE)
                    .put(ContentSessionType.LIVE_CACHE, DeliveryType.PRECACHE)
                    .build()
            );

    private final NetworkConnectionManager mNetworkConnectionManager;
    private final LowMemoryReceiver mLowMemReceiver;
    /**
     * Turns an exception, its retriable flag and its status code into the numeric severity passed
     * to the reporter.
     */
    private final ErrorReportingConfiguration mErrorConfig = new ErrorReportingConfiguration();

    /**
     * Each downloaded fragment is recorded here together with whether a WAN connection was present
     * at that moment.
     */
    private final WanFragmentDownloadCounter mWanTracker = new WanFragmentDownloadCounter();

    /**
     * Inclusive limit: a fragment whose download time is equal to or longer than this is reported
     * as slow.
     */
    private final TimeSpan mFragmentDownloadTimeReportingThreshold;

    /**
     * Limits how many retriable errors are reported while failures continue; it is reset each time
     * a fragment downloads.
     */
    private final EventThrottle mRetriableErrorEventThrottle = new EventThrottle(new ExponentialSequence(1, 2.0, 60));

    /**
     * Null until the session-starting event arrives; it supplies stream selections, duration,
     * specification and state.
     */
    private ContentSessionContext mContext;
    /**
     * Set only by bind, so setAudioLanguage, setContentSessionType and every handler need bind to
     * have run first.
     */
    private ContentManagementEventReporter mReporter;

    /**
     * Chosen once per session start, depending on whether the stream is live, and then fed every
     * downloaded and consumed fragment event.
     */
    private FragmentReporter mVideoFragmentReporter;
    private boolean mIsDownloadingOverWan = false;

    private final SmoothStreamingPlaybackConfig mSmoothStreamingConfig;
    private final LiveStreamingPlaybackConfig mLiveStreamingPlaybackConfig;

    /**
     * Package-private constructor that takes every collaborator explicitly; the public constructor
     * fills them from the shared instances.
     */
    ContentManagementEventListener(@Nonnull final NetworkConnectionManager networkConnectionManager,
            @Nonnull final LowMemoryReceiver lowMemReceiver,
            @Nonnull final TimeSpan fragmentDownloadTimeReportingThreshold,
            @Nonnull final SmoothStreamingPlaybackConfig smoothStreamingConfig,
            @Nonnull final LiveStreamingPlaybackConfig liveStreamingPlaybackConfig) {
        mNetworkConnectionManager = networkConnectionManager;
        mLowMemReceiver = lowMemReceiver;
        mSmoothStreamingConfig = smoothStreamingConfig;
        mFragmentDownloadTimeReportingThreshold = fragmentDownloadTimeReportingThreshold;
        mLiveStreamingPlaybackConfig = liveStreamingPlaybackConfig;
    }

    /**
     * Public constructor using the default dependencies.
     *
     * @param context - {@link Context} (not null)
     */
    public ContentManagementEventListener(@Nonnull final Context context) {
        // Pulls the connection manager, threshold and playback configs from their global instances
        // and creates a new LowMemoryReceiver bound to the given Android context.
        this(NetworkConnectionManager.getInstance(), new LowMemoryReceiver(context),
                QoSConfig.INSTANCE.getFragmentDownloadTimeThreshold(),
                SmoothStreamingPlaybackConfig.INSTANCE,
                LiveStreamingPlaybackConfig.getInstance());
    }

    /**
     * This is an explicit bind() function that takes in reporter specific to {@link com.amazon.avod.content.ContentSession}
     * as such method must be called every time a new {@link com.amazon.avod.content.ContentSession} is created that needs QoS reporting
     */
    public void bind(@Nonnull final EventDispatcher eventBus,
            @Nonnull final ContentManagementEventReporter reporter) {
        // The reporter is stored before super.bind so that any handler reached through the
        // dispatcher already finds it set.
        mReporter = reporter;
        super.bind(eventBus);

        // Low-memory notifications go to this session's reporter until release unregisters the
        // receiver.
        mLowMemReceiver.register(mReporter);
    }

    @Override
    public void release() {
        // The receiver is unregistered before the base release, so low-memory reporting stops
        // together with event handling.
        mLowMemReceiver.unregister();
        super.release();
    }

    public void setAudioLanguage(final @Nullable String audioLanguage) {
        // Forwards as-is, null included; calling it before bind has no reporter to reach.
        mReporter.setAudioLanguage(audioLanguage);
    }

    public void setContentSessionType(@Nonnull final ContentSessionType contentSessionType) {
        Preconditions.checkNotNull(contentSessionType);
        // The consumption map gives a delivery type for all six session types it lists: both
        // streaming types map to STREAMING, DOWNLOAD and PROGRESSIVE_PLAYBACK map to DOWNLOAD, and
        // both cache types map to PRECACHE.
        final DeliveryType deliveryType = CONSUMPTION_TYPE_MAP.get(contentSessionType);
        mReporter.setDeliveryType(deliveryType);
    }

    /** Acquire context used for look up session ID**/
    @Subscribe
    public void handleSessionStartingEvent(final ContentEventSessionStarting event) {
        // Stored first because the steps below and getMediaQualityName all read this context.
        mContext = event.getContext();

        // The reporter decides whether an audio track switch is pending; this listener only
        // triggers the handling at session start.
        if (mReporter.isAudioTrackSwitching()) {
            mReporter.handleAudioTrackSwitch();
        }

        if (mReporter.isAudioAdaptationSetSwitching()) {
            // For an adaptation-set switch, the new audio stream's FourCC and its starting quality
            // level's bitrate are read from the session's stream selections.
            final StreamSelections selections = mContext.getStreamSelections();
            final StreamIndex audioStreamIndex = selections.getAudioStream();
            mReporter.handleAudioAdaptationSetSwitch(audioStreamIndex.getFourCC(), selections
                    .getStartAudioQualityLevel().getBitrate());
        }

        mReporter.setDuration(mContext.getDuration());

        // Bind initial connection data to URL reporter
        final ContentUrl contentUrl = event.getInitialUrl();
        mReporter.setInitialCdnConnection(contentUrl.getSessionId(), contentUrl.getCdnName(), contentUrl.getUrl(), contentUrl.getOrigin());

        // Picking the fragment reporter here is what lets the checkState guards in the fragment
        // handlers pass.
        if (mContext.getSpecification().isLiveStream()) {
            // Live streams report fragments when they are submitted to the renderer.
            mVideoFragmentReporter = new SubmittedToRendererVideoFragmentReporter();
        } else {
            mVideoFragmentReporter = new DownloadedVideoFragmentReporter();
        }
    }

    /**
     * handle CDN switch event
     */
    @Subscribe
    public void handleCdnSwitch(final CdnSwitchedEvent cdnSwitchedEvent) {
        final ContentUrl newUrl = cdnSwitchedEvent.getNewContentUrl();
        final ContentUrl oldUrl = cdnSwitchedEvent.getOldContentUrl();

        final String urlSessionId = newUrl.getSessionId();
        final String cdnName = newUrl.getCdnName();
        final String sourceUrl = newUrl.getUrl();
        final String origin = newUrl.getOrigin();
        // Only the new URL's fields become the reported connection; the old session ID and CDN
        // name, the failure message and the failover type and mode go into a single reason string,
        // formatted with Locale.US so the text does not depend on the device locale.
        final String reason = String.format(Locale.US, "newUrlSessId: %s | newCdnName: %s | "
                + "oldUrlSessId: %s | oldCdnName: %s | failureCause: %s | failoverType: %s | "
                + "failoverMode: %s",
                urlSessionId, cdnName, oldUrl.getSessionId(), oldUrl.getCdnName(),
                cdnSwitchedEvent.getFailureCause().getMessage(),
                cdnSwitchedEvent.getFailoverType(), cdnSwitchedEvent.getFailoverMode());
        mReporter.reportCdnSwitch(urlSessionId, cdnName, sourceUrl, reason, origin);
    }

    /**
     * Report the bitrate of requested video fragments
     */
    @Subscribe
    public void handleFragmentRequestedEvent(final ContentEventFragmentRequested event) {
        final FragmentInformationHolder fragmentInformation = event.getFragmentInformationHolder();
        // Only video fragments update the reported current bitrate; audio and other fragments are
        // ignored.
        if (fragmentInformation.isVideo()) {
            // Bits are converted to kilobits, and the cast to long drops any fractional part.
            final long currentBitrate = (long) DataUnit.BITS.toKiloBits(fragmentInformation.getBitrate());
            mReporter.reportCurrentBitrateKbps(currentBitrate);
        }
    }

    /** Handle Retriable error */
    @Subscribe
    public void handleRetriableErrorEvent(final RetriableContentEventError event) {
        // onEvent is called only for errors that pass the throttle, so suppressed errors do not
        // move the sequence forward.
        if (mRetriableErrorEventThrottle.shouldSendEvent()) {
            mRetriableErrorEventThrottle.onEvent();

            // A retriable error is reported with its try count appended, for example
            // "NETWORK_ERROR (tryCount = 2)".
            processError(event, String.format(Locale.US, "%s (tryCount = %d)", event.getErrorCode(),
                    event.getRetryCount()));
        }
    }

    @Subscribe
    public void handleContentStoreEvent(final ContentStoreEvent event) {
        mReporter.reportContentStoreEvent(event.getContentStoreInfo());
    }

    /** Handle Fatal errors */
    @Subscribe
    public void handleErrorEvent(final FatalContentEventError event) {
        // Fatal errors bypass the throttle and report the bare enum name as the error code.
        processError(event, event.getErrorCode().name());

    }

    /** Common routine to report an error event */
    private void processError(final ContentEventErrorBase event, final String errorCode) {
        String failureSubtype;
        final String failureDescription = event.getException().toString();
        // An unmapped error code gives null here, which is then replaced by the UNKNOWN_ERROR
        // subtype "DownloadErrorUnknown".
        failureSubtype = ERROR_SUBTYPE_MAP.get(event.getErrorCode());

        if (failureSubtype == null) {
            failureSubtype = ERROR_SUBTYPE_MAP.get(ContentError.UNKNOWN_ERROR);
        }

        // Severity depends on the exception, the event's retriable flag and the exception's status
        // code.
        final int severity = mErrorConfig.getSeverityFor(event.getException(), event.isRetriable(), event.getException().getStatusCode());

        final ContentUrl contentUrl = event.getUrl();
        final SmoothStreamingURI smoothStreamingURI = event.getSmoothStreamingUri();

        // With both a content URL and a smooth-streaming URI, the reported URL is the URI made
        // absolute against the content URL. With only a content URL, that URL is used as-is.
        // Without a content URL, null is reported even when a URI is present.
        String finalUrl = null;
        if (contentUrl != null) {
            if (smoothStreamingURI != null) {
                finalUrl = smoothStreamingURI.getAbsoluteUrl(contentUrl.getUrl());
            } else {
                finalUrl = contentUrl.getUrl();
            }
        }

        mReporter.onError(failureSubtype, failureDescription, severity, errorCode, finalUrl);
    }

    /**
     * Gets media quality for which ContentSession was created.
     *
     * @return  mMediaQuality String representation.
     */
    private String getMediaQualityName() {
        return mContext.getState().getMediaQuality().name();
    }

    @Subscribe
    public void handleFragmentDownloadedEvent(@Nonnull final ContentEventFragmentDownloaded event) {
        // Throws IllegalStateException if no session-starting event has arrived yet to create the
        // fragment reporter.
        Preconditions.checkState(mVideoFragmentReporter != null, "mVideoFragmentReporter should be created before");
        final FragmentInformationHolder fragmentInformation = event.getFragmentInformationHolder();

        // Connectivity is sampled once per downloaded fragment, so the WAN count reflects the
        // state at each download's completion.
        boolean isDownloadingOverWan = mNetworkConnectionManager.hasWANConnection();
        if (mIsDownloadingOverWan != isDownloadingOverWan) {
            mIsDownloadingOverWan = isDownloadingOverWan;
        }
        mWanTracker.onFragmentDownloaded(isDownloadingOverWan);

        // The event gives the duration in nanoseconds, wrapped as a TimeSpan so it can be compared
        // with the threshold.
        final TimeSpan downloadTime = new TimeSpan(event.getDownloadTimeInNanos());
        // compareTo <= 0 means the download took at least the threshold, for example a 2 s
        // threshold and a 2 s download is reported. Fragments without an absolute URL are never
        // reported as slow.
        if (mFragmentDownloadTimeReportingThreshold.compareTo(downloadTime) <= 0
                && null != fragmentInformation.getAbsoluteUrl()) {
            mReporter.reportSlowFragmentDownload(fragmentInformation.getAbsoluteUrl(), downloadTime.getTotalMilliseconds());
        }

        mVideoFragmentReporter.onFragmentDownloaded(event);

        // A valid event indicates the system is working, reset
        mRetriableErrorEventThrottle.reset();
    }

    @Subscribe
    public void handleFragmentConsumedEvent(@Nonnull final ContentEventFragmentConsumed event) {
        // Same ordering rule as for downloads: a session-starting event must come first.
        Preconditions.checkState(mVideoFragmentReporter != null, "mVideoFragmentReporter should be created before");

        mVideoFragmentReporter.onFragmentConsumed(event);
    }

    @Subscribe
    public void handleSecondaryDownloadEligibilityStateChangedEvent(
            @Nonnull final ContentEventSecondaryDownloadEligibilityStateChanged event) {
        // Cancellations caused by a seek, or changes that allow secondary downloads again, produce
        // no report.
        if (!event.stateChangeDueToSeek() && !event.areSecondaryDownloadsAllowed()) {
            // Each cancelled secondary download is reported as an error; severity depends on whether it was the last cancellation.
            final int severity = event.isLastCancellation() ? 3 : 4;

            // Each cancelled request is reported separately with its URL and no description; every
            // one uses severity 3 when this is the last cancellation and 4 otherwise.
            for (final DownloadRequest request : event.getCancelledRequests()) {
                mReporter.reportError("SecondaryDownloadCancelled", null, request.getUrl(), severity);
            }
        }
    }
}
