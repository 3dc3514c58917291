/*
 * Drives one video presentation by tying a playback session, a primary video player, an ad
 * playback manager and reporting helpers together through preparation, rendering start and
 * termination. The constructor gives the lifecycle event handler this presentation. prepareAsync
 * then sets up reporting, attaches that handler to the primary player, prepares the session and
 * the player, and connects the ad manager. An atomic terminated flag is shared by these calls: it
 * makes terminate run once and turns later prepare and rendering calls into logged no-ops. Ad
 * listener and skip calls pass straight to the ad manager, while getPlayer hands out the proxy
 * rather than the primary player.
 */
package com.amazon.avod.playback.session;

import com.amazon.avod.media.ads.AdEnabledVideoEventListener;
import com.amazon.avod.media.ads.AdEnabledVideoPresentation;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.ads.internal.AdEnabledPlaybackManager;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachine;
import com.amazon.avod.media.ads.internal.state.AdPlanUpdateListener;
import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.MultiviewType;
import com.amazon.avod.media.playback.UserWatchSessionIdManager;
import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.VideoPlayerLifecyleEventHandler;
import com.amazon.avod.media.playback.VideoPlayerProxy;
import com.amazon.avod.media.playback.VideoPresentationEventListener;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.reporting.VideoPresentationEventReporter;
import com.amazon.avod.media.service.PlaybackHeartbeatV2;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.qahooks.VerificationLogger;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a single instance of a video presentation from preparation to termination.
 */
public class MultiPlayerVideoPresentation implements AdEnabledVideoPresentation {
    /**
     * Flipped to true only by terminate's compareAndSet. prepareAsync and setRenderingSettings
     * read it and return early once it is set.
     */
    private final AtomicBoolean mIsTerminated = new AtomicBoolean(false);
    private final PlaybackSession mPlaybackSession;
    private final VideoSpecification mVideoSpecification;
    private final VideoPlayer mPrimaryVideoPlayer;
    private final VideoPresentationEventReporter mVideoPresentationEventReporter;
    private final DiagnosticsController mDiagController;
    private final VideoPlayerLifecyleEventHandler mVideoPlayerLifecyleEventHandler;
    private final VerificationLogger mVerificationLogger;
    private final File mStoragePath;
    private final VideoPlayerProxy mVideoPlayerProxy;
    private final AdEnabledPlaybackManager mAdEnabledPlaybackManager;
    private final VideoOptions mVideoOptions;
    private final UserWatchSessionIdManager mUserWatchSessionIdManager;
    private final PlaybackHeartbeatV2 mPlaybackHeartbeatV2;

    /**
     * Every argument except storagePath and playbackHeartbeatV2 goes through checkNotNull, which
     * throws NullPointerException on null. That check runs before the lifecycle handler is given
     * this presentation.
     */
    public MultiPlayerVideoPresentation(@Nonnull final PlaybackSession playbackSession,
                                        @Nonnull final VideoSpecification videoSpecification,
                                        @Nonnull VideoPlayer videoPlayer,
                                        @Nonnull VideoPresentationEventReporter videoPresentationEventReporter,
                                        @Nonnull DiagnosticsController diagnosticsController,
                                        @Nonnull VideoPlayerLifecyleEventHandler videoPlayerLifecycleEventHandler,
                                        @Nonnull VerificationLogger verificationLogger,
                                        @Nullable File storagePath,
                                        @Nonnull VideoPlayerProxy videoPlayerProxy,
                                        @Nonnull AdEnabledPlaybackManager adEnabledPlaybackManager,
                                        @Nonnull VideoOptions videoOptions,
                                        @Nonnull UserWatchSessionIdManager userWatchSessionIdManager,
                                        @Nullable PlaybackHeartbeatV2 playbackHeartbeatV2) {
        mPlaybackSession = Preconditions.checkNotNull(playbackSession, "playbackSession");
        mVideoSpecification = Preconditions.checkNotNull(videoSpecification, "videoSpecification");
        mPrimaryVideoPlayer = Preconditions.checkNotNull(videoPlayer, "primaryVideoPlayer");
        mVideoPresentationEventReporter =
                Preconditions.checkNotNull(videoPresentationEventReporter, "videoPresentationEventReporter");
        mDiagController = Preconditions.checkNotNull(diagnosticsController, "diagnosticsController");
        mVideoPlayerLifecyleEventHandler =
                Preconditions.checkNotNull(videoPlayerLifecycleEventHandler, "videoPlayerLifecyleEventHandler");
        mVerificationLogger = Preconditions.checkNotNull(verificationLogger, "verificationLogger");
        mStoragePath = storagePath;
        mVideoPlayerProxy = Preconditions.checkNotNull(videoPlayerProxy, "videoPlayerProxy");
        mAdEnabledPlaybackManager = Preconditions.checkNotNull(adEnabledPlaybackManager, "manager");
        mVideoOptions = Preconditions.checkNotNull(videoOptions, "videoOptions");
        mUserWatchSessionIdManager = Preconditions.checkNotNull(userWatchSessionIdManager, "userWatchSessionIdManager");

        mVideoPlayerLifecyleEventHandler.setPresentation(this);
        mPlaybackHeartbeatV2 = playbackHeartbeatV2;
    }

    @Override
    @Nonnull
    public AdPlan getAdPlan() {
        // Read from the session context on each call instead of from a field, so the result is
        // whatever plan the context currently holds.
        return mPlaybackSession.getContext().getAdPlan();
    }

    @Nonnull
    @Override
    public VideoOptions getVideoOptions() {
        return mVideoOptions;
    }

    @Nullable
    @Override
    public File getStoragePath() {
        return mStoragePath;
    }

    @Override
    public void skipCurrentAdClip() {
        mAdEnabledPlaybackManager.skipCurrentAdClip();
    }

    @Override
    public boolean addAdPlanUpdateListener(@Nonnull final AdPlanUpdateListener listener) {
        Preconditions.checkNotNull(listener, "listener");
        return mAdEnabledPlaybackManager.addAdPlanUpdateListener(listener);
    }

    @Override
    public boolean removeAdPlanUpdateListener(@Nonnull final AdPlanUpdateListener listener) {
        Preconditions.checkNotNull(listener, "listener");
        return mAdEnabledPlaybackManager.removeAdPlanUpdateListener(listener);
    }

    @Override
    public boolean addAdEventListener(@Nonnull final AdEnabledVideoEventListener listener) {
        Preconditions.checkNotNull(listener, "listener");
        return mAdEnabledPlaybackManager.addAdEventListener(listener);
    }

    @Override
    public boolean removeAdEventListener(@Nonnull final AdEnabledVideoEventListener listener) {
        Preconditions.checkNotNull(listener, "listener");
        return mAdEnabledPlaybackManager.removeAdEventListener(listener);
    }

    @Nonnull
    @Override
    public VideoPlayer getPlayer() {
        // Returns the proxy, not mPrimaryVideoPlayer, so callers never get the primary player
        // reference from this method.
        return mVideoPlayerProxy;
    }

    @Nullable
    @Override
    public PlaybackEventReporter getReporter() {
        // May be null, since it passes through whatever the event reporter returns.
        return mVideoPresentationEventReporter.getPlaybackReporter();
    }

    @Nonnull
    @Override
    public VideoSpecification getSpecification() {
        return mVideoSpecification;
    }

    @Nonnull
    @Override
    public DiagnosticsController getDiagnosticsController() {
        return mDiagController;
    }

    @Override
    public void prepareAsync() throws MediaException {
        // Same as prepareAsync(false), so the session is prepared with defer set to false.
        prepareAsync(false);
    }

    /**
     * The order matters. Reporting and verification logging are set up first, and the lifecycle
     * handler is attached as a player listener before the player is prepared, so it is in place
     * when preparation starts. Next the session is prepared, then the player, and last the ad
     * manager is registered as a presentation listener and initialized. The terminated check is
     * the only guard here, so nothing stops a second call on a live presentation.
     */
    @Override
    public void prepareAsync(final boolean preinit) throws MediaException {
        if (mIsTerminated.get()) {
            PlayerDLog.warnf("Ignoring prepareAsync call for %s", this);
            return;
        }

        PlayerDLog.logf("MultiPlayerVideoPresenation - calling prepareAsync on DAG path.");

        // The watch session id is looked up or created per title id. The middle flag is true only
        // when the multiview type is CLIENT_SIDE_MULTIVIEW, and the last flag is the trailer flag.
        mVideoPresentationEventReporter.initialize(
                this,
                mUserWatchSessionIdManager.getOrCreate(mVideoSpecification.getTitleId(),
                        mVideoSpecification.getMultiviewType() == MultiviewType.CLIENT_SIDE_MULTIVIEW,
                        mVideoSpecification.isTrailer()));

        mVerificationLogger.initialize(this);

        mPrimaryVideoPlayer.addListener(mVideoPlayerLifecyleEventHandler);
        // The preinit argument is passed to the session as its defer flag, together with the audio
        // and video URLs taken from the specification.
        this.mPlaybackSession.prepare(mVideoSpecification, mStoragePath,
                mVideoSpecification.getAudioVideoUrls(), preinit);

        mPrimaryVideoPlayer.prepareAsync(mVideoSpecification, mStoragePath);
        // The ad manager is cast to AdPlaybackStateMachine before it is registered. If the
        // injected manager is not one, this throws ClassCastException.
        this.setListener((AdPlaybackStateMachine) mAdEnabledPlaybackManager);
        mAdEnabledPlaybackManager.initialize();
    }

    /**
     * compareAndSet lets only the first call through, even across threads, and later calls just
     * log a warning. The session, the primary player and the ad manager are shut down in that
     * order with the same force flag. The session and player also receive a null exception.
     */
    @Override
    public void terminate(boolean force) {
        if (!mIsTerminated.compareAndSet(false, true) ) {
            PlayerDLog.warnf("Ignoring rogue terminate call for %s", this);
            return;
        }

        mPlaybackSession.terminate(force, null);
        mPrimaryVideoPlayer.terminate(force, null);
        mAdEnabledPlaybackManager.shutdown(force);

        // When force is true, the timeline monitor only stops watching the primary player. When it
        // is false, the whole monitor is shut down.
        if (force) {
            mPlaybackSession.getResources().getTimelineMonitor()
                    .stopMonitoring(mPrimaryVideoPlayer);
        } else {
            mPlaybackSession.getResources().getTimelineMonitor().shutdown();
        }
    }

    /**
     * Passes the listener to the lifecycle handler's addConcreteListener. A null listener throws
     * NullPointerException before it reaches the handler.
     */
    @Deprecated
    @Override
    public void setListener(@Nonnull final VideoPresentationEventListener videoPresentationEventListener) {
        mVideoPlayerLifecyleEventHandler.addConcreteListener(
                Preconditions.checkNotNull(
                        videoPresentationEventListener,
                        "videoPresentationEventListener"
                ));
    }

    /**
     * The terminated check runs before the null check, so a null settings argument after
     * termination is ignored instead of throwing. While live, the session is started first, and
     * then diagnostics and the primary player receive the same settings.
     */
    @Override
    public void setRenderingSettings(@Nonnull final VideoRenderingSettings settings) {
        if (mIsTerminated.get()) {
            PlayerDLog.warnf("Ignoring setRenderingSettings call for %s", this);
            return;
        }

        Preconditions.checkNotNull(settings, "settings");

        mPlaybackSession.start(settings);
        mDiagController.setRenderingSettings(settings);
        mPrimaryVideoPlayer.setRenderingSettings(settings);
    }

    @Override
    public PlaybackHeartbeatV2 getPlaybackHeartbeatV2() {
        // May be null, since the constructor stores the heartbeat without checking it.
        return mPlaybackHeartbeatV2;
    }
}
