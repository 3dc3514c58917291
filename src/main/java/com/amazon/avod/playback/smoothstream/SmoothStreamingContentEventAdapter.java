/*
 * Bridges events from a content session's dispatcher to the playback event transport. Content-side
 * fatal errors, live and edge-authorization restarts, and close requests become playback events,
 * while fragment event messages are forwarded unchanged. initialize must be called before events
 * flow: it stores the error reporter, registers this object and, when the config allows restarts
 * on manifest download failure, the manifest retry adapter, then resets per-session state. A
 * one-time metadata event is posted once both the session context and the content frame rate have
 * arrived, in either order, and shutdown unregisters both handlers.
 */
package com.amazon.avod.playback.smoothstream;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.event.ContentEventSessionStarting;
import com.amazon.avod.content.event.ContentFpsEvent;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.EdgeDeliveryAuthorizationRestartEvent;
import com.amazon.avod.content.event.FatalContentEventError;
import com.amazon.avod.content.event.LiveStreamingRestartEvent;
import com.amazon.avod.content.smoothstream.EventMessage;
import com.amazon.avod.content.urlvending.ClosePlayerEvent;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.event.EventDispatcher;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusErrorEventReporter;
import com.amazon.avod.playback.PlaybackRestartEvent;
import com.amazon.avod.playback.event.PlaybackMetadataAvailableEvent;
import com.amazon.avod.playback.event.playback.FatalPlaybackErrorEvent;
import com.amazon.avod.playback.event.playback.PlaybackCompletedEvent;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Integrates the {@link EventDispatcher} related to an ongoing Smooth Streaming downloading session with the {@link PlaybackEventTransport}
 * used by the downstream playback components.
 */
public class SmoothStreamingContentEventAdapter {

    private final PlaybackEventTransport mEventTransport;

    /**
     * Created once in the constructor and reused across initialize calls; it only receives events
     * when the config flag checked in initialize is on.
     */
    private final ManifestRetryContentEventAdapter mManifestRetryContentEventAdapter;
    private final SmoothStreamingPlaybackConfig mSmoothStreamingPlaybackConfig;
    private AloysiusErrorEventReporter mAloysiusErrorEventReporter;
    private EventDispatcher mContentEventDispatcher;
    /**
     * Both this and mContentFps stay null until their events arrive, and trySendMetadataEvent
     * waits for both.
     */
    private ContentSessionContext mContext;
    private Double mContentFps;
    /**
     * Keeps the metadata event to at most one post per initialize; initialize resets it to false.
     */
    private boolean mHasPostedMetadataEvent;

    /**
     * Uses the shared config singleton; the package-private constructor lets a different config be
     * supplied.
     */
    public SmoothStreamingContentEventAdapter(@Nonnull final PlaybackEventTransport eventTransport, @Nonnull final ContentManagementEventBus contentEventBus) {
        this(eventTransport, contentEventBus, SmoothStreamingPlaybackConfig.INSTANCE);
    }

    SmoothStreamingContentEventAdapter(@Nonnull final PlaybackEventTransport eventTransport,
                                       @Nonnull final ContentManagementEventBus contentEventBus,
                                       @Nonnull final SmoothStreamingPlaybackConfig playbackConfig) {
        mEventTransport = Preconditions.checkNotNull(eventTransport, "eventTransport");
        mSmoothStreamingPlaybackConfig = Preconditions.checkNotNull(playbackConfig, "playbackConfig");

        mManifestRetryContentEventAdapter = new ManifestRetryContentEventAdapter(eventTransport, contentEventBus);
    }

    public void initialize(final EventDispatcher contentEventDispatcher,
                           @Nonnull final AloysiusErrorEventReporter errorEventReporter) {
        mAloysiusErrorEventReporter = Preconditions.checkNotNull(errorEventReporter, "aloysiusErrorEventReporter");

        mContentEventDispatcher = contentEventDispatcher;
        mContentEventDispatcher.registerEventBusHandler(this);

        if (mSmoothStreamingPlaybackConfig.isPlayerRestartForManifestDownloadFailureAllowed()) {
            mContentEventDispatcher.registerEventBusHandler(mManifestRetryContentEventAdapter);
        }

        // Clears state from any earlier session so that a fresh context and frame rate are
        // required before metadata is posted again.
        mContext = null;
        mContentFps = null;
        mHasPostedMetadataEvent = false;
    }

    public void shutdown() {
        // Does nothing if initialize was never called.
        if (mContentEventDispatcher != null) {
            mContentEventDispatcher.unregisterEventBusHandler(this);
            mContentEventDispatcher.unregisterEventBusHandler(mManifestRetryContentEventAdapter);
        }
    }

    @Subscribe
    public void handleContentEventSessionStarting(final ContentEventSessionStarting contentEventSessionStarting) {
        mContext = contentEventSessionStarting.getContext();
        trySendMetadataEvent();
    }

    @Subscribe
    public void handleContentFpsEvent(final ContentFpsEvent event) {
        mContentFps = event.getFramesPerSecond();
        trySendMetadataEvent();
    }

    @Subscribe
    public void handleFatalContentDownloadError(final FatalContentEventError error) {
        // Status code and consumption id come from the error's exception and the error, but the
        // timestamp is taken at handling time.
        final FatalPlaybackErrorEvent fatalErrorEvent = new FatalPlaybackErrorEvent(TimeSpan.now(), error.getException(), null, error.getException().getStatusCode(), error.getConsumptionId());
        mEventTransport.postEvent(fatalErrorEvent);
        // The event is posted before this check, so if initialize never set the reporter the
        // exception is thrown after listeners have already seen the error.
        Preconditions.checkNotNull(mAloysiusErrorEventReporter, "mAloysiusErrorEventReporter is not initiated before event bus is registered")
                     .reportError(fatalErrorEvent);
    }

    @Subscribe
    public void handleLiveStreamRestartEvent(@Nonnull final LiveStreamingRestartEvent event) {
        Preconditions.checkNotNull(event, "event");

        final PlaybackRestartEvent restartEvent;
        // Only types 1 and 3 are mapped; any other value throws IllegalArgumentException from the
        // subscriber and nothing is posted.
        switch (event.getType()) {
            case 1: // origin failover
                restartEvent =
                        PlaybackRestartEvent.newLiveOriginFailoverEvent(event.getContentUrlSetId(), event.getAudioVideoUrls(),
                                event.getRestartTimeMillis(), event.shouldOverridePreviousRestart(),
                                event.getContentSessionUUID(), event.getFailureCause());
                break;
            case 3: // key rotation
                restartEvent = PlaybackRestartEvent.newLiveKeyRotationEvent(event.getRestartTimeMillis());
                break;
            default:
                throw new IllegalArgumentException(String.format(Locale.US, "Invalid event type: %d", event.getType()));
        }
        mEventTransport.postEvent(restartEvent);
    }

    @Subscribe
    public void handleEdgeDeliveryAuthorizationRestartEvent(@Nonnull final EdgeDeliveryAuthorizationRestartEvent edgeDeliveryAuthorizationRestartEvent) {
        Preconditions.checkNotNull(edgeDeliveryAuthorizationRestartEvent, "edgeDeliveryAuthorizationRestartEvent");
        // The delay before restart and the message are passed straight through from the
        // authorization event.
        mEventTransport.postEvent(PlaybackRestartEvent
                .newEdgeDeliveryTokenExchangeRefreshTokenExpiredPlayerEvent(edgeDeliveryAuthorizationRestartEvent.getTimeBeforeRestartMillis(),
                        edgeDeliveryAuthorizationRestartEvent.getMessage()));
    }

    @Subscribe
    public void handleClosePlayerEvent(@Nonnull final ClosePlayerEvent closePlayerEvent) {
        Preconditions.checkNotNull(closePlayerEvent, "closePlayerEvent");

        // A close request ends playback as a completion with a zero timestamp rather than as an
        // error event.
        mEventTransport.postEvent(new PlaybackCompletedEvent(TimeSpan.ZERO, true, null));
    }

    @Subscribe
    public void handleFragmentEventMessageEvent(@Nonnull final EventMessage event) {
        // The same EventMessage object is reposted on the playback transport without conversion.
        mEventTransport.postEvent(Preconditions.checkNotNull(event, "event"));
    }

    private void trySendMetadataEvent() {
        // Returns early after the first post or while context or frame rate is missing; for
        // example, if the frame rate arrives first it is only stored, and the later session-start
        // event triggers the post.
        if (mHasPostedMetadataEvent || mContext == null || mContentFps == null) {
            return;
        }

        // Levels come from the manifest's video stream at its current consumption head, in the
        // order getSortedQualityLevels returns.
        final com.amazon.avod.content.smoothstream.manifest.QualityLevel[] qualityLevels =
                mContext.getManifest().getVideoStream().getSortedQualityLevels(
                        mContext.getState().getConsumptionHead(mContext.getManifest().getVideoStream().getIndex()));

        final com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel[] videoQualityLevels =
                new com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel[qualityLevels.length];

        // Each element is cast individually to build the VideoQualityLevel[] the event needs from
        // an array declared as QualityLevel[]; a non-video level would throw ClassCastException.
        for (int i = 0; i < qualityLevels.length; ++i) {
            videoQualityLevels[i] = (com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel)qualityLevels[i];
        }

        mEventTransport.postEvent(new PlaybackMetadataAvailableEvent(
                mContext.getAvailableResolutions(),
                mContentFps,
                videoQualityLevels));

        // Set only after postEvent returns, so an exception above leaves the flag false and a
        // later context or frame-rate event tries again.
        mHasPostedMetadataEvent = true;
    }
}
