/*
 * Turns playback buffering stalls into Stall media events and hands them to a media event queue,
 * tagging each with the context set on the reporter. Callers invoke reportStallEvent with a buffer
 * event type, an optional buffer type and a playhead, and the reported reason is normally that
 * event type's name. When the configured check is on, stale-manifest notifications from an
 * optional content event bus maintain a consecutive-stale count. Once that count exceeds the
 * configured cap, the reason becomes MANIFEST_STALE instead. initialize subscribes to the bus and
 * terminate unsubscribes and zeroes the count, so bus updates to the count arrive only between
 * those two calls.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.StaleManifestErrorEvent;
import com.amazon.avod.content.event.StaleManifestRecoveredEvent;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.events.MediaEventContext;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.MediaEventReporter;
import com.amazon.avod.media.events.model.MediaEvent;
import com.amazon.avod.playback.BufferingAnalysis;
import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.playback.PlaybackRestartEvent;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.eventbus.Subscribe;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A media event reporter for reporting stalls to Aloysius.
 */
public class AloysiusStallEventReporter implements MediaEventReporter {

    // The constructor checks that all values of the PlaybackRestartType enum are mapped here.
    public static final ImmutableMap<PlaybackRestartEvent.PlaybackRestartType, PlaybackBufferEventType>
            PLAYBACK_RESTART_TYPE_TO_BUFFER_TYPE_MAP =
                new ImmutableMap.Builder<PlaybackRestartEvent.PlaybackRestartType, PlaybackBufferEventType>()
                        .put(PlaybackRestartEvent.PlaybackRestartType.AUDIO_TRACK_CHANGE, PlaybackBufferEventType.AUDIO_TRACK_CHANGE)
                        .put(PlaybackRestartEvent.PlaybackRestartType.LIVE_ORIGIN_FAILOVER, PlaybackBufferEventType.LIVE_ORIGIN_FAILOVER)
                        .put(PlaybackRestartEvent.PlaybackRestartType.LIVE_KEY_ROTATION, PlaybackBufferEventType.LIVE_KEY_ROTATION)
                        .put(PlaybackRestartEvent.PlaybackRestartType.AUDIO_ADAPTATION_RESTART_BUFFER, PlaybackBufferEventType.AUDIO_ADAPTATION_RESTART_BUFFER)
                        .put(PlaybackRestartEvent.PlaybackRestartType.AUDIO_ADAPTATION_RESTART_SEEK, PlaybackBufferEventType.AUDIO_ADAPTATION_RESTART_SEEK)
                        .put(PlaybackRestartEvent.PlaybackRestartType.RENDERER_DECODER_STALLED, PlaybackBufferEventType.RENDERER_DECODER_STALLED)
                        .put(PlaybackRestartEvent.PlaybackRestartType.PLAYER_CORRUPT_FRAGMENT, PlaybackBufferEventType.PLAYER_CORRUPT_FRAGMENT)
                        .put(PlaybackRestartEvent.PlaybackRestartType.AUDIO_FORMAT_CHANGE, PlaybackBufferEventType.AUDIO_FORMAT_CHANGE)
                        .put(PlaybackRestartEvent.PlaybackRestartType.AUDIOTRACK_DIED_RESTART_PLAYER, PlaybackBufferEventType.AUDIOTRACK_DIED_RESTART_PLAYER)
                        .put(PlaybackRestartEvent.PlaybackRestartType.MANIFEST_DOWNLOAD_FAILED, PlaybackBufferEventType.MANIFEST_DOWNLOAD_FAILED)
                        .put(PlaybackRestartEvent.PlaybackRestartType.AUDIO_TRACK_AND_AUDIO_FORMAT_CHANGE, PlaybackBufferEventType.AUDIO_TRACK_AND_AUDIO_FORMAT_CHANGE)
                        .put(PlaybackRestartEvent.PlaybackRestartType.SFR_FALLBACK, PlaybackBufferEventType.SFR_FALLBACK)
                        .put(PlaybackRestartEvent.PlaybackRestartType.HFR_DYNAMIC_CAPPING, PlaybackBufferEventType.HFR_DYNAMIC_CAPPING)
                        .put(PlaybackRestartEvent.PlaybackRestartType.AUTO_EVAL_CANARY_FAILED, PlaybackBufferEventType.AUTO_EVAL_CANARY_FAILED)
                        .put(PlaybackRestartEvent.PlaybackRestartType.AUTO_EVAL_POOR_PLAYER_PERFORMANCE, PlaybackBufferEventType.AUTO_EVAL_POOR_PLAYER_PERFORMANCE)
                        .put(PlaybackRestartEvent.PlaybackRestartType.PLAYER_STACK_FAILOVER, PlaybackBufferEventType.PLAYER_STACK_FAILOVER)
                        .put(PlaybackRestartEvent.PlaybackRestartType.PLAYER_UHD_DOWNGRADE, PlaybackBufferEventType.PLAYER_UHD_DOWNGRADE)
                        .put(PlaybackRestartEvent.PlaybackRestartType.PLAYER_SESSION_HANDOFF_MISMATCHING, PlaybackBufferEventType.PLAYER_SESSION_HANDOFF_MISMATCHING)
                        .put(PlaybackRestartEvent.PlaybackRestartType.AUDIOTRACK_DOLBY_OR_TUNNELED_INITIALIZE_FAILED_RESTART_PLAYER, PlaybackBufferEventType.AUDIOTRACK_DOLBY_OR_TUNNELED_INITIALIZE_FAILED_RESTART_PLAYER)
                        .put(PlaybackRestartEvent.PlaybackRestartType.RENDERER_SURFACE_DESTROYED_MIDSTREAM, PlaybackBufferEventType.VIDEO_SURFACE_DESTROYED_MIDSTREAM)
                        .put(PlaybackRestartEvent.PlaybackRestartType.EDGE_DELIVERY_TOKEN_EXCHANGE_REFRESH_TOKEN_EXPIRED, PlaybackBufferEventType.EDGE_DELIVERY_TOKEN_EXCHANGE_REFRESH_TOKEN_EXPIRED)
                        .build();

    /**
     * Receives every event this reporter creates; it is required to be non-null at construction.
     */
    private final MediaEventQueue mMediaEventQueue;
    /**
     * Read from AloysiusConfig once at construction. When false, the stale count is still tracked
     * but never changes the reported reason.
     */
    private final boolean mShouldCheckConsecutiveStaleManifest;
    /**
     * The stale count must strictly exceed this value before reasons are replaced: with a cap of
     * 2, a count of 3 switches the reason and a count of 2 does not.
     */
    private final int mConsecutiveStaleManifestCountCap;
    /**
     * When null, initialize and terminate skip subscription, so no stale-manifest events arrive
     * through a bus and the count stays at 0 from that source.
     */
    @Nullable
    private final ContentManagementEventBus mEventBus;
    /**
     * Stays null until setMediaEventContext is called, and reportStallEvent passes whatever value
     * it holds, null included.
     */
    private MediaEventContext mMediaEventContext;
    /**
     * Holds the latest consecutive stale-manifest count taken from the bus, reset to 0 on recovery
     * and on terminate.
     */
    private int mConsecutiveStaleManifestCount;


    /**
     * Constructor.
     *
     * @param eventQueue The event queue to forward the {@code MediaEvents}.
     * @param eventBus The event bus to subscribe to for stale manifest events.
     */
    public AloysiusStallEventReporter(final @Nonnull MediaEventQueue eventQueue, final @Nullable ContentManagementEventBus eventBus) {
        // Both configuration values are fetched here once and stored in final fields, so later
        // config changes do not reach an existing reporter.
        this(eventQueue, eventBus, AloysiusConfig.getInstance().shouldCheckConsecutiveStaleManifest(), AloysiusConfig.getInstance().getConsecutiveStaleManifestCountCap());
    }

    private AloysiusStallEventReporter(final @Nonnull MediaEventQueue eventQueue, final @Nullable ContentManagementEventBus eventBus,
                               final boolean shouldCheckConsecutiveStaleManifest, final int consecutiveStaleManifestCountCap) {
        Preconditions2.checkFullKeyMapping(PlaybackRestartEvent.PlaybackRestartType.class, PLAYBACK_RESTART_TYPE_TO_BUFFER_TYPE_MAP);
        mMediaEventQueue = Preconditions.checkNotNull(eventQueue, "eventQueue");
        mEventBus = eventBus;
        mShouldCheckConsecutiveStaleManifest = shouldCheckConsecutiveStaleManifest;
        mConsecutiveStaleManifestCountCap = consecutiveStaleManifestCountCap;
    }

    @Override
    public void initialize() {
        // Without a bus, this reporter only reports stalls under their own event type names.
        if (mEventBus != null) {
            mEventBus.registerEventBusHandler(this);
        }
    }

    @Override
    public void terminate() {
        if (mEventBus != null) {
            mEventBus.unregisterEventBusHandler(this);
        }
        // Zeroing after unsubscribing keeps a count from this session from relabelling stalls
        // reported after terminate.
        mConsecutiveStaleManifestCount = 0;
    }

    @Override
    public void setMediaEventContext(final @Nonnull MediaEventContext mediaEventContext) {
        mMediaEventContext = Preconditions.checkNotNull(mediaEventContext, "mediaEventContext");
    }

    @Override
    public @Nullable MediaEventContext getMediaEventContext() {
        return mMediaEventContext;
    }

    @Override
    public void addMediaEvent(final @Nonnull MediaEvent mediaEvent, final @Nullable MediaEventContext mediaEventContext) {
        // The context is passed through as given, so a null context reaches the queue unchanged.
        mMediaEventQueue.add(Preconditions.checkNotNull(mediaEvent, "mediaEvent"), mediaEventContext);
    }

    /**
     * Reports a {@link StallEvent} with the given event details.
     *
     * @param bufferEventType {@link PlaybackBufferEventType} that caused the stall.
     * @param bufferType The {@link BufferingAnalysis.BufferType} of the stall, may be null.
     * @param playhead The stall playhead.
     */
    public void reportStallEvent(final @Nonnull PlaybackBufferEventType bufferEventType, final @Nullable BufferingAnalysis.BufferType bufferType, final long playhead) {
        Preconditions.checkNotNull(bufferEventType, "bufferEventType");
        String reason = bufferEventType.name();
        // The comparison is strict: with the check on and a cap of 3, a count of 4 changes the
        // reason to MANIFEST_STALE, while a count of 3 keeps the original name. With the check
        // off, the count is ignored entirely.
        if (mShouldCheckConsecutiveStaleManifest && mConsecutiveStaleManifestCount > mConsecutiveStaleManifestCountCap) {
            reason = PlaybackBufferEventType.MANIFEST_STALE.name();
        }
        // The expected flag still comes from the original bufferEventType even when the reason was
        // replaced. The cause is the buffer type's name, or null when none was given.
        addMediaEvent(new StallEvent(bufferEventType.isExpected(), reason, (bufferType != null) ? bufferType.name() : null, playhead), mMediaEventContext);
    }

    @Subscribe
    void handleStaleManifestErrorEvent(final @Nonnull StaleManifestErrorEvent staleManifestErrorEvent) {
        // Overwrites the count with the value carried by the event rather than incrementing it, so
        // the count mirrors the most recent error event.
        mConsecutiveStaleManifestCount = staleManifestErrorEvent.getConsecutiveStaleManifestCount();
    }

    @Subscribe
    void handleStaleManifestRecoveredEvent(final @Nonnull StaleManifestRecoveredEvent staleManifestRecoveredEvent) {
        // Any recovery clears the count, so stalls report their own reason again until a later
        // error event pushes the count past the cap.
        mConsecutiveStaleManifestCount = 0;
    }

    /**
     * Immutable record of one queued stall, identified as a Stall through getMediaEventType.
     */
    static class StallEvent implements MediaEvent {

        private final boolean mExpected;

        @Nonnull
        private final String mReason;

        @Nullable
        private final String mCause;

        private final long mPlayhead;

        /**
         * Constructor.
         *
         * @param isExpected An expected type of stall.
         * @param reason The name of the {@link PlaybackBufferEventType} that caused the stall.
         * @param cause The buffer type of the stall, for e.g. AUDIO, VIDEO etc.
         * @param playhead The playhead when the stall occurred.
         */
        public StallEvent(final boolean isExpected, final @Nonnull String reason, final @Nullable String cause, final long playhead) {
            mExpected = isExpected;
            // Only the reason is null-checked; cause and playhead are stored as given.
            mReason = Preconditions.checkNotNull(reason, "reason");
            mCause = cause;
            mPlayhead = playhead;
        }

        public boolean isExpected() {
            return mExpected;
        }

        @Nonnull
        public String getReason() {
            return mReason;
        }

        @Nullable
        public String getCause() {
            return mCause;
        }

        public long getPlayhead() {
            return mPlayhead;
        }

        @Override
        public @Nonnull MediaEventType getMediaEventType() {
            return MediaEventType.Stall;
        }
    }
}
