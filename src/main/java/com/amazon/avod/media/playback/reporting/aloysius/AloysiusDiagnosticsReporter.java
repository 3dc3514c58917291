/*
 * Turns playback, network, QoE, frame-rate, ad, bookmark and presentation events into
 * AloysiusDiagnosticEvent objects marked Discrete, and adds each one to the shared MediaEventQueue
 * through reportDiagnosticEvent. Handlers marked @Subscribe receive events only after initialize
 * has registered this object with the content-management event bus and the playback event
 * transport, skipping whichever of the two is null. terminate removes the registration, so the two
 * calls should be paired. Handlers without @Subscribe are not dispatched by the bus and run only
 * when other code calls them. No handler keeps state between calls, and each one queues a single
 * diagnostic.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.urlvending.QoeUpdateEvent;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.MediaEventReporter;
import com.amazon.avod.playback.event.VideoResolutionSettingEvent;
import com.amazon.avod.playback.event.playback.AdChapteringEvent;
import com.amazon.avod.playback.event.playback.AdPlayHeadOutOfBoundsEvent;
import com.amazon.avod.playback.event.playback.AdSkippableEvent;
import com.amazon.avod.playback.event.playback.AdSkippedEvent;
import com.amazon.avod.playback.event.playback.BookmarkTimestampEvent;
import com.amazon.avod.playback.event.playback.BufferStartEvent;
import com.amazon.avod.playback.event.playback.HighFrameRateQualityEvent;
import com.amazon.avod.playback.event.playback.PlaybackStopEvent;
import com.amazon.avod.playback.event.playback.PresentationEvent;
import com.amazon.avod.qos.metadata.QOSEventName;
import com.amazon.avod.qos.reporter.AloysiusDiagnosticsState;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Reporter responsible for sending diagnostic events in Aloysius.
 */
public class AloysiusDiagnosticsReporter implements MediaEventReporter {

    /**
     * Destination of every diagnostic this class builds; it is required, so the constructor
     * rejects null with a NullPointerException.
     */
    private final MediaEventQueue mMediaEventQueue;
    /**
     * May be null, in which case initialize and terminate skip it and only the transport, if
     * present, delivers events.
     */
    @Nullable
    private final ContentManagementEventBus mEventBus;
    /**
     * Second optional event source, registered and unregistered the same way as mEventBus.
     */
    @Nullable
    private final PlaybackEventTransport mEventTransport;
    /**
     * Queried only when buffering starts, to read the network state at that moment.
     */
    private final NetworkConnectionManager mNetworkConnectionManager;

    /**
     * Uses the NetworkConnectionManager singleton; the four-argument constructor lets callers
     * supply another instance.
     */
    public AloysiusDiagnosticsReporter(@Nonnull final MediaEventQueue mediaEventQueue,
                                       @Nullable final ContentManagementEventBus eventBus,
                                       @Nullable final PlaybackEventTransport eventTransport) {
        this(mediaEventQueue, eventBus, eventTransport, NetworkConnectionManager.getInstance());
    }

    public AloysiusDiagnosticsReporter(@Nonnull final MediaEventQueue mediaEventQueue,
            @Nullable final ContentManagementEventBus eventBus, @Nullable final PlaybackEventTransport eventTransport,
            @Nonnull final NetworkConnectionManager connectionManager) {
        // Checked eagerly, so a missing queue fails at construction rather than on the first
        // event.
        mMediaEventQueue = Preconditions.checkNotNull(mediaEventQueue, "mediaEventQueue");
        mEventBus = eventBus;
        mEventTransport = eventTransport;
        mNetworkConnectionManager = Preconditions.checkNotNull(connectionManager, "connectionManager");
    }

    @Override
    public void initialize() {
        // This registration is what lets the @Subscribe methods below receive events; without
        // initialize none of them runs.
        if (mEventBus != null) {
            mEventBus.registerEventBusHandler(this);
        }
        if (mEventTransport != null) {
            mEventTransport.registerEventBusHandler(this);
        }
    }

    @Override
    public void terminate() {
        // Mirrors initialize so the reporter stops receiving events from both sources.
        if (mEventBus != null) {
            mEventBus.unregisterEventBusHandler(this);
        }
        if (mEventTransport != null) {
            mEventTransport.unregisterEventBusHandler(this);
        }
    }

    /**
     * Put an {@link AloysiusDiagnosticEvent} received from the EventBus on the queue.
     * @param aloysiusDiagnosticEvent The Aloysius diagnostics event we receive via EventBus
     */
    @Subscribe
    public void handleDiagnosticsEvent(final AloysiusDiagnosticEvent aloysiusDiagnosticEvent) {
        // Diagnostics that arrive already built are passed to the queue unchanged.
        reportDiagnosticEvent(aloysiusDiagnosticEvent);
    }

    public void handleVideoResolutionChangeEvent(@Nonnull final VideoResolutionSettingEvent event) {
        String requestedResolution = event.getReportNote();
        String currentResolution = event.getEventLabel();
        AloysiusDiagnosticEvent diagnosticEvent =
                new AloysiusDiagnosticEvent(currentResolution, requestedResolution, AloysiusDiagnosticsState.Discrete);
        reportDiagnosticEvent(diagnosticEvent);
    }

    @Subscribe
    public void handlePlaybackStopEvent(@Nonnull final PlaybackStopEvent playbackStopEvent) {
        final AloysiusDiagnosticEvent diagnosticEvent =
                new AloysiusDiagnosticEvent(
                        "RendererScheme",
                        String.format(Locale.US, "%s|%s", playbackStopEvent.getRendererScheme().toString(), playbackStopEvent.getDrmScheme()),
                        AloysiusDiagnosticsState.Discrete);
        reportDiagnosticEvent(diagnosticEvent);
    }

    @Subscribe
    public void handleBufferStartEvent(final BufferStartEvent bufferStartEvent) {
        final AloysiusDiagnosticEvent diagnosticEvent
                = new AloysiusDiagnosticEvent("NetworkConnectionStatus",
                mNetworkConnectionManager.getNetworkInfo().getNetworkState().name(),
                AloysiusDiagnosticsState.Discrete);
        reportDiagnosticEvent(diagnosticEvent);
    }

    /**
     * Report the QoE value carried by a QoE update event.
     * @param qoeUpdateEvent the QoeUpdateEvent
     */
    @Subscribe
    public void handleQoeUpdateEvent(QoeUpdateEvent qoeUpdateEvent) {
        final AloysiusDiagnosticEvent diagnosticEvent
                = new AloysiusDiagnosticEvent("QoeValue",
                qoeUpdateEvent.getValueStr(),
                AloysiusDiagnosticsState.Discrete);

        reportDiagnosticEvent(diagnosticEvent);
        // The same value is also written to the player log after it is queued.
        PlayerDLog.logf("QoeEvaluator report: " + qoeUpdateEvent.getValueStr());
    }

    @Subscribe
    public void handleHighFrameRateQualityEvent(HighFrameRateQualityEvent highFrameRateQualityEvent) {
        // The description serves as both the debug log text and the diagnostic value.
        PlayerDLog.devf("HFRQuality report DiagnosticEvent %s", highFrameRateQualityEvent.getDescription());
        final AloysiusDiagnosticEvent diagnosticEvent
                = new AloysiusDiagnosticEvent("HighFrameRateQuality",
                                              highFrameRateQualityEvent.getDescription(),
                                              AloysiusDiagnosticsState.Discrete);
        reportDiagnosticEvent(diagnosticEvent);
    }

    @Subscribe
    public void handleAdChapteringEvent(final AdChapteringEvent adChapteringEvent) {
        // The chaptering note is logged and then used unchanged as the diagnostic value.
        PlayerDLog.devf("AdChaptering report DiagnosticEvent %s", adChapteringEvent.getChapteringNote());
        final AloysiusDiagnosticEvent diagnosticEvent
                = new AloysiusDiagnosticEvent("AdChapteringOccurred",
                                            adChapteringEvent.getChapteringNote(),
                                            AloysiusDiagnosticsState.Discrete);
        reportDiagnosticEvent(diagnosticEvent);
    }

    /**
     * Report the ad clip ID when it is skippable
     * @param adSkippableEvent the AdSkippableEvent
     */
    public void handleAdSkippableEvent(final AdSkippableEvent adSkippableEvent) {
        // Not subscribed, so it runs only when called directly. The whole formatted sentence, not
        // just the clip id, becomes the value; a clip id of 42 gives "AdClipSkippable
        // DiagnosticEvent: Ad clip id: 42".
        final String msg = String.format(Locale.US, "AdClipSkippable DiagnosticEvent: Ad clip id: %s", adSkippableEvent.getAdClipId());
        PlayerDLog.devf(msg);
        final AloysiusDiagnosticEvent diagnosticEvent
                = new AloysiusDiagnosticEvent("AdClipSkippable", msg, AloysiusDiagnosticsState.Discrete);
        reportDiagnosticEvent(diagnosticEvent);
    }

    /**
     * Report the skipped ad clip ID and the time taken to skip
     * @param adSkippedEvent the AdSkippedEvent
     */
    public void handleAdSkipEvent(final AdSkippedEvent adSkippedEvent) {
        // Not subscribed. Both values use %s, so each one prints through its string form whatever
        // its type.
        final String msg = String.format(Locale.US, "AdClipSkip DiagnosticEvent: Ad clip id: %s, Time to skip: %s",
                adSkippedEvent.getAdClipId(), adSkippedEvent.getElapsedTimeBeforeSkip());
        PlayerDLog.devf(msg);
        final AloysiusDiagnosticEvent diagnosticEvent
                = new AloysiusDiagnosticEvent("AdClipSkip", msg, AloysiusDiagnosticsState.Discrete);
        reportDiagnosticEvent(diagnosticEvent);
    }

    public void handleBookmarkTimestampEvent(@Nonnull final BookmarkTimestampEvent bookmarkTimestampEvent) {
        // Rejects a null event before any getter is called.
        Preconditions.checkNotNull(bookmarkTimestampEvent, "BookmarkTimestampEvent");
        final long adPlayerTimestamp = bookmarkTimestampEvent.getAdTimelineTimestamp();
        final long mainPlayerTimestamp = bookmarkTimestampEvent.getMainContentTimestamp();
        // Only an exact match with the BookmarkStartTime name gives the start label; every other
        // subtype, including unexpected ones, is reported as an end timestamp. The subtype must be
        // non-null, because equals is called on it.
        final String eventSubtype = (bookmarkTimestampEvent.getEventSubtype().equals(QOSEventName.BookmarkStartTime.toString())) ?
                "BookmarkStartTimestamp" : "BookmarkEndTimestamp";
        // The chosen label is both the diagnostic's first argument and part of its message. The
        // main content timestamp is printed before the ad timeline timestamp.
        final String msg = String.format(Locale.US, "BookmarkTimestampEvent DiagnosticEvent: EventSubtype: %s, Main content timestamp: %s, Ad timeline timestamp: %s",
                eventSubtype, mainPlayerTimestamp, adPlayerTimestamp);
        PlayerDLog.devf(msg);
        final AloysiusDiagnosticEvent diagnosticEvent
                = new AloysiusDiagnosticEvent(eventSubtype, msg, AloysiusDiagnosticsState.Discrete);
        reportDiagnosticEvent(diagnosticEvent);
    }

    /**
     * Report the ad break ID, ad break start time, ad break end time and the play head position when
     * play head is out of bounds.
     * @param adPlayHeadOutOfBoundsEvent the AdPlayHeadOutOfBoundsEvent
     */
    public void handleAdPlayHeadOutOfBoundsEvent(final AdPlayHeadOutOfBoundsEvent adPlayHeadOutOfBoundsEvent) {
        // The %d conversions require integral values from all three time getters. The resulting
        // sentence is both logged and queued.
        final String msg = String.format(Locale.US, "AdPlayHeadOutOfBoundsEvent DiagnosticEvent: Ad break id: %s, Ad break start time: %d, "
                        + "Ad break end time: %d, Play head position: %d",
                adPlayHeadOutOfBoundsEvent.getAdBreakId(), adPlayHeadOutOfBoundsEvent.getAdBreakStartTime(),
                adPlayHeadOutOfBoundsEvent.getAdBreakEndTime(), adPlayHeadOutOfBoundsEvent.getPlayHeadPosition());
        PlayerDLog.devf(msg);
        final AloysiusDiagnosticEvent diagnosticEvent
                = new AloysiusDiagnosticEvent("AdPlayHeadOutOfBounds", msg, AloysiusDiagnosticsState.Discrete);
        reportDiagnosticEvent(diagnosticEvent);
    }

    /**
     * Report the presentation type.
     * @param presentationEvent the PresentationEvent
     */
    public void handlePresentationEvent(final PresentationEvent presentationEvent) {
        // getPresentationType must return non-null, because toString is called on it.
        final String msg = String.format(Locale.US, "PresentationEvent DiagnosticEvent: Presentation Type: %s",
                presentationEvent.getPresentationType().toString());
        PlayerDLog.devf(msg);
        final AloysiusDiagnosticEvent diagnosticEvent
                = new AloysiusDiagnosticEvent("PresentationType", msg, AloysiusDiagnosticsState.Discrete);
        reportDiagnosticEvent(diagnosticEvent);
    }

    /**
     * The single point through which every handler hands its diagnostic to the queue.
     */
    private void reportDiagnosticEvent(@Nonnull final AloysiusDiagnosticEvent diagnosticEvent) {
        mMediaEventQueue.add(diagnosticEvent);
    }
}
