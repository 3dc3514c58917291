/*
 * Bundles a video player with the specification, options, reporter, diagnostics controller,
 * optional heartbeat and scheduled executor for one presentation, and returns them through
 * getters. prepareAsync and terminate delegate to the player. terminate also shuts down the
 * executor, even when the player's terminate throws. Rendering settings go to both the player and
 * the diagnostics controller, and listeners are passed to the event proxy rather than kept here.
 */
package com.amazon.avod.playback.sye;

import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.VideoPlayerLifecyleEventHandler;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationEventListener;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.service.PlaybackHeartbeatV2;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.google.common.base.Preconditions;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Lightweight wrapper for a {@link VideoPlayer} and {@link VideoSpecification}. Includes a
 * {@link #prepareAsync encapsulation} of the video player's prepareAsync call.
 */
class SyeVideoPresentation implements VideoPresentation {

    private final VideoSpecification mVideoSpecification;
    private final VideoOptions mVideoOptions;
    private final VideoPlayer mVideoPlayer;
    private final PlaybackEventReporter mReporter;
    private final VideoPlayerLifecyleEventHandler mEventProxy;
    private final DiagnosticsController mDiagnosticsController;
    private final PlaybackHeartbeatV2 mHeartbeatV2;
    /**
     * Owned by this presentation: terminate shuts it down, so it accepts no new tasks once the
     * presentation ends.
     */
    private final ScheduledExecutorService mExecutor;

    SyeVideoPresentation(@Nonnull final VideoSpecification videoSpecification,
                                @Nonnull final VideoOptions videoOptions,
                                @Nonnull final VideoPlayer videoPlayer,
                                @Nonnull final PlaybackEventReporter reporter,
                                @Nonnull final VideoPlayerLifecyleEventHandler eventProxy,
                                @Nonnull final DiagnosticsController diagnosticsController,
                                @Nonnull final ScheduledExecutorService scheduledExecutorService,
                                @Nullable final PlaybackHeartbeatV2 heartbeatV2) {
        this.mVideoSpecification = Preconditions.checkNotNull(videoSpecification, "videoSpecification");
        this.mVideoOptions = Preconditions.checkNotNull(videoOptions, "videoOptions");
        this.mVideoPlayer = Preconditions.checkNotNull(videoPlayer, "videoPlayer");
        this.mReporter = Preconditions.checkNotNull(reporter, "reporter");
        this.mEventProxy = Preconditions.checkNotNull(eventProxy, "eventProxy");
        this.mDiagnosticsController = Preconditions.checkNotNull(diagnosticsController, "diagnosticsController");
        this.mExecutor = Preconditions.checkNotNull(scheduledExecutorService, "scheduledExecutorService");
        // The heartbeat is the only optional collaborator and is stored without a check, so
        // getPlaybackHeartbeatV2 may return null.
        this.mHeartbeatV2 = heartbeatV2;
    }

    @Override
    public @Nonnull
    VideoOptions getVideoOptions() {
        return mVideoOptions;
    }

    @Override
    public @Nonnull
    VideoPlayer getPlayer() {
        return mVideoPlayer;
    }
    /**
     * Annotated nullable, yet the constructor rejects a null reporter, so this returns non-null.
     */
    @Override
    public @Nullable PlaybackEventReporter getReporter() {
        return mReporter;
    }

    @Override
    public @Nonnull VideoSpecification getSpecification() {
        return mVideoSpecification;
    }

    @Override
    @Nullable public PlaybackHeartbeatV2 getPlaybackHeartbeatV2() {
        return mHeartbeatV2;
    }

    @Override
    public @Nonnull DiagnosticsController getDiagnosticsController() {
        return mDiagnosticsController;
    }

    @Override
    @Nullable
    public File getStoragePath() {
        // No storage location is used for this presentation, so this always returns null.
        return null;
    }

    @Override
    public void prepareAsync() throws MediaException {
        // Passes the stored specification and null as the second argument; a MediaException from
        // the player propagates to the caller.
        this.mVideoPlayer.prepareAsync(this.mVideoSpecification, null);
    }

    @Override
    public void terminate(boolean force) {
        // The finally block shuts the executor down whether or not the player's terminate throws;
        // any exception still propagates afterwards.
        try {
            this.mVideoPlayer.terminate(force, null);
        } finally {
            this.mExecutor.shutdown();
        }
    }

    @Override
    public void setListener(final @Nonnull VideoPresentationEventListener handler) {
        // Listeners are registered on the event proxy passed to the constructor, so events reach
        // them through it.
        this.mEventProxy.addConcreteListener(handler);
    }

    @Override
    public void setRenderingSettings(@Nonnull final VideoRenderingSettings settings) {
        // The player is updated first; if it throws, the diagnostics controller keeps its previous
        // settings.
        mVideoPlayer.setRenderingSettings(settings);
        mDiagnosticsController.setRenderingSettings(settings);
    }
}
