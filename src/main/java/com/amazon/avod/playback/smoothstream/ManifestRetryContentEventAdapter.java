/*
 * Listens for buffer-fullness updates and retriable manifest download errors and keeps the latest
 * fullness value in a field shared by both handlers. On each error it compares the time already
 * spent retrying plus the predicted time of the next attempt against the buffered time remaining.
 * If the buffer would run out first, it posts either an origin-failover event on the content bus
 * (for allow-listed error codes) or a restart event on the playback transport. Errors that arrive
 * before any fullness update are ignored, and after each decision the field is reset, so a later
 * decision needs a fresh fullness event.
 */
package com.amazon.avod.playback.smoothstream;

import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.event.ContentEventBufferFullnessChanged;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.MalformedManifestOriginFailoverEvent;
import com.amazon.avod.content.event.RetriableManifestDownloadErrorEvent;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.playback.PlaybackRestartEvent;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import javax.annotation.Nonnull;

/**
 * The purpose of this class is to decide whether the player should restart itself when we
 * detect a retriable manifest download error.
 *
 * It adapts from ContentEventBufferFullnessChanged and RetriableManifestDownloadErrorEvent events
 * to determine whether the player should continue to retry downloading the manifest, fail over to
 * another origin, or cause the player to restart itself.
 */
public class ManifestRetryContentEventAdapter {

    /**
     * Sentinel meaning no fullness has been seen since construction or since the last restart or
     * failover decision.
     */
    private static final long INVALID_BUFFER_FULLNESS = -1L;
    private final PlaybackEventTransport mPlaybackEventTransport;
    private final ContentManagementEventBus mContentManagementEventBus;
    private final SmoothStreamingPlaybackConfig mConfig;

    /**
     * Written by the fullness handler and read and reset by the error handler; the handlers
     * coordinate only through this field.
     */
    private long mBufferFullnessInNanos;

    @VisibleForTesting
    enum EventTrackerCreationStatus {
        SUCCESS,
        FAILURE
    }

    /**
     * Uses the shared playback config; the three-argument form lets a different config be
     * injected.
     */
    ManifestRetryContentEventAdapter(@Nonnull final PlaybackEventTransport eventTransport,
                                     @Nonnull final ContentManagementEventBus contentManagementEventBus) {
        this(eventTransport, contentManagementEventBus, SmoothStreamingPlaybackConfig.INSTANCE);
    }

    @VisibleForTesting
    ManifestRetryContentEventAdapter(@Nonnull final PlaybackEventTransport eventTransport,
                                     @Nonnull final ContentManagementEventBus contentManagementEventBus,
                                     @Nonnull final SmoothStreamingPlaybackConfig config) {
        mPlaybackEventTransport = Preconditions.checkNotNull(eventTransport, "eventTransport");
        mContentManagementEventBus = Preconditions.checkNotNull(contentManagementEventBus, "contentEventBus");
        mConfig = Preconditions.checkNotNull(config, "config");

        // Starts unset so that an error arriving before the first fullness event is skipped
        // instead of being compared against zero.
        mBufferFullnessInNanos = INVALID_BUFFER_FULLNESS;
    }

    @Subscribe
    public void handleContentEventBufferFullnessChanged(@Nonnull final ContentEventBufferFullnessChanged event) {
        // Only the latest value is kept; earlier readings are overwritten.
        mBufferFullnessInNanos = event.getBufferFullnessInNanos();
    }

    @Subscribe
    public void handleRetriableManifestDownloadEventError(@Nonnull final RetriableManifestDownloadErrorEvent event) {
        // Without a fullness value there is nothing to compare against, so no restart or failover
        // is attempted.
        if (mBufferFullnessInNanos == INVALID_BUFFER_FULLNESS) {
            PlayerDLog.warnf("Unable to handle RetriableManifestDownloadError; bufferFullness is not yet updated");
            return;
        }

        final long timeSpentInRetryNanos = event.getElapsedNanos();
        // Predicts when a new try would finish: the last successful download time plus the maximum
        // retry backoff, converted from milliseconds to nanoseconds.
        final long timePredictedForNewTryNanos = event.getLastSuccessfulManifestDownloadTimeNanos() +
            mConfig.getManifestDownloadRetryMaxBackoffMillis().getTotalNanoSeconds();

        // Restart when retry time plus predicted time reaches the buffered time. Example: 2s
        // spent, 1s last download, 3s backoff gives 6s; a 5s buffer triggers a restart, while an
        // 8s buffer continues retrying.
        final boolean shouldPlayerBeRestarted = timeSpentInRetryNanos + timePredictedForNewTryNanos - mBufferFullnessInNanos >= 0;

        PlayerDLog.logf("timeSpentInRetryNanos %d, timePredictedForNewTryNanos %d, timeUntilBufferingNanos %d",
            timeSpentInRetryNanos,
            timePredictedForNewTryNanos,
            mBufferFullnessInNanos);

        if (!shouldPlayerBeRestarted) {
            PlayerDLog.warnf("Recorded RetriableManifestDownloadError; within front buffer fullness threshold; continue");
            return;
        }

        // Reset before posting, so repeated errors cannot trigger another restart or failover
        // until a new fullness update arrives.
        mBufferFullnessInNanos = INVALID_BUFFER_FULLNESS;

        // Matches the exception's error code enum name against the configured allow-list of names.
        final boolean canAttemptAlternateOriginFailover =
                mConfig.getMalformedManifestOriginFailoverAllowList().contains(event.getException().getErrorCode().name());

        if (canAttemptAlternateOriginFailover) {
            PlayerDLog.warnf("Recorded RetriableManifestDownloadError that is from a manifest error that allows origin failover");
            postOriginFailoverEvent(event);
        } else {
            PlayerDLog.warnf("Restart player on RetriableManifestDownloadError");
            postPlayerRestartEvent(event);
        }
    }

    @VisibleForTesting
    void postPlayerRestartEvent(
            @Nonnull final RetriableManifestDownloadErrorEvent exceptionWithNetworkStats) {
        // Passes only the exception message into the restart event.
        final PlaybackRestartEvent playbackRestartEvent =
                PlaybackRestartEvent.newManifestDownloadFailedRestartPlayerEvent(
                        exceptionWithNetworkStats.getException().getMessage());
        mPlaybackEventTransport.postEvent(playbackRestartEvent);
    }

    @VisibleForTesting
    void postOriginFailoverEvent(
            @Nonnull final RetriableManifestDownloadErrorEvent exceptionWithNetworkStats) {
        // Checks for null before dereferencing, because this method can also be called directly by
        // tests.
        Preconditions.checkNotNull(exceptionWithNetworkStats, "event");
        mContentManagementEventBus.postEvent(
                new MalformedManifestOriginFailoverEvent(exceptionWithNetworkStats.getException()));
    }
}
