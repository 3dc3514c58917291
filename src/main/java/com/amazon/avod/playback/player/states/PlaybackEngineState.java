/*
 * Provides the shared base for playback engine states. Subclasses supply getState, onEnter,
 * onExecute and onExit, and getNextState uses the transition table to pick the next state from the
 * current state and an action's type. The helpers delegate to the injected dependencies and the
 * per-session context. The core shared state is the pair of pending stream-seek-over exceptions.
 * forwardSampleToRenderer records them when the data forwarder reports a gap.
 * attemptToHandleStreamSeekOver later turns them into a seek once the playhead gets close, and it
 * requires both to be set first. Renderer errors that can be recovered are handled by recreating
 * the failed track and putting a seek at the head of the action queue. Display setup, decryption
 * setup and network checks wrap renderer and protocol calls with profiling, micro-trace reporting
 * and error mapping.
 */
package com.amazon.avod.playback.player.states;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.exceptions.StreamSeekOverException;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.drm.DecryptionContext;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter.AloysiusMicroTraceStepResult;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter.AloysiusMicroTraceType;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusInteractionReporterInterface;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlaybackReporterInterface;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlayerHeuristicReporterInterface;
import com.amazon.avod.media.playback.support.VideoRenderer;
import com.amazon.avod.playback.LifecycleProfiler;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.PlaybackException.PlaybackError;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.event.PlaybackEvent;
import com.amazon.avod.playback.event.playback.RetriablePlaybackErrorEvent;
import com.amazon.avod.playback.player.PlaybackStateTransitionTable;
import com.amazon.avod.playback.player.RendererSampleReceiver.ForwardSampleReturnCode;
import com.amazon.avod.playback.player.VideoPlaybackTimeline;
import com.amazon.avod.playback.player.actions.Action;
import com.amazon.avod.playback.player.actions.SeekAction;
import com.amazon.avod.playback.player.actions.SeekAction.SeekCause;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playback.subtitles.SubtitlesEngine;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.pmet.LifecycleProfilerMetrics;
import com.amazon.avod.userdownload.DownloadWanConfig;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.base.Ticker;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Every subclass instance shares one dependencies object and one context, both passed in at
 * construction. Subclasses add only state-specific behaviour on top of these helpers.
 */
public abstract class PlaybackEngineState {

    protected final PlaybackStateDependencies mPlaybackStateDependencies;
    protected final PlaybackStateContext mPlaybackStateContext;
    protected final AloysiusMicroTraceReporter mAloysiusMicroTraceReporter;
    /**
     * Set by handleStreamSeekOverException and passed back to the data forwarder on every submit.
     * It is cleared only by attemptToHandleStreamSeekOver after it queues the seek.
     */
    protected StreamSeekOverException mPendingAudioStreamSeekOverException = null;
    protected StreamSeekOverException mPendingVideoStreamSeekOverException = null;
    /**
     * One million, which is the nanosecond count of one millisecond.
     */
    public static final long NANOSECONDS_IN_A_MILLISECOND = TimeUnit.MILLISECONDS.toNanos(1);
    /**
     * The window in which waitForContentViewUpdates keeps returning true while no content view
     * update arrives.
     */
    private static final int UPDATE_CONTENT_VIEW_RETRY_TIMEOUT_MILLISECONDS = 3000;
    /**
     * The pause between polls in attemptToHandleStreamSeekOver while the playhead has not yet
     * reached the seek-from position.
     */
    private static final int SLEEP_TIME_MILLISECONDS = 15;
    /**
     * Stays null until the first seek-over check, then caches the configured threshold in
     * nanoseconds.
     */
    private Long seekTriggerProximityThresholdInNanoseconds = null;
    /**
     * Measures time without content view updates using the injected ticker. It is reset whenever
     * an update is seen.
     */
    private final Stopwatch mWaitTimerOnContentViewUpdates;

    protected PlaybackEngineState(
            @Nonnull final PlaybackStateDependencies playbackStateDependencies,
            @Nonnull final PlaybackStateContext playbackStateContext,
            @Nonnull final Ticker ticker) {
        mPlaybackStateDependencies = playbackStateDependencies;
        mPlaybackStateContext = playbackStateContext;
        // Created unstarted; the first call to waitForContentViewUpdates starts it.
        mWaitTimerOnContentViewUpdates = Stopwatch.createUnstarted(ticker);
        // Fetched once here, so later changes to the dependencies' reporter are not seen by this
        // state.
        mAloysiusMicroTraceReporter = playbackStateDependencies.getAloysiusMicroTraceReporter();
    }

    /** Convenience method to post an event to the event transport. */
    protected final void postEvent(@Nonnull final PlaybackEvent event) {
        mPlaybackStateDependencies.getEventTransport().postEvent(event);
    }

    @Nonnull
    protected final AloysiusPlaybackReporterInterface getPlaybackEventReporter() {
        return mPlaybackStateDependencies.getPlaybackReporter();
    }

    @Nonnull
    protected final AloysiusInteractionReporterInterface getInteractionReporter() {
        return mPlaybackStateDependencies.getInteractionReporter();
    }

    @Nonnull
    protected final AloysiusPlayerHeuristicReporterInterface getHeuristicsReporter() {
        return mPlaybackStateDependencies.getHeuristicsReporter();
    }

    /**
     * Method to enqueue an action.
     *
     * @param action The action to enqueue.
     */
    protected final void enqueueAction(@Nonnull final Action action) {
        PlayerDLog.enterf("enqueueAction: %s", action);
        mPlaybackStateDependencies.getActionQueue().enqueueAction(action);
    }

    /**
     * Enqueues a new action to the front of the queue.
     *
     * @param action The action to enqueue to the head of the queue.
     */
    protected final void enqueueActionToHead(@Nonnull final Action action) {
        PlayerDLog.enterf("enqueueAction to head: %s", action);
        mPlaybackStateDependencies.getActionQueue().enqueueActionToHead(action);
    }

    /** Wrapper method to block the current thread until next action is enqueued. */
    protected final void waitForNextAction() {
        mPlaybackStateDependencies.getActionQueue().waitForNextAction();
    }

    /**
     * Returns a reference to the VideoRenderer implementation
     *
     * @return The underlying VideoRenderer implementation.
     */
    public final VideoRenderer getRenderer() {
        return mPlaybackStateDependencies.getRenderer();
    }

    protected final SubtitlesEngine getSubtitlesEngine() {
        return mPlaybackStateContext.getSubtitlesEngine();
    }

    protected final NetworkConnectionManager getNetworkConnectionManager() {
        return mPlaybackStateDependencies.getNetworkConnectionManager();
    }

    /**
     * Returns the current Playback Session Protocol instance.
     */
    protected final PlaybackSessionProtocol getPlaybackSessionProtocol() {
        return mPlaybackStateContext.getProtocol();
    }

    /**
     * Returns an instance to the MediaProfiler
     *
     * @return The instance of MediaProfiler.
     */
    protected final MediaProfiler getProfiler() {
        return mPlaybackStateDependencies.getProfiler();
    }

    /**
     * @return The instance of PlaybackTimeline associated with the current PlaybackSession
     */
    protected final VideoPlaybackTimeline getTimeline() {
        return mPlaybackStateDependencies.getTimeline();
    }

    /**
     * Signifies if it's possible to presently resume or seek to a given time in the Playback
     * buffered data.
     *
     * @param offsetFromStartInNanoseconds Time (offset from T0) of requested seek time.
     */
    protected final boolean canResumeFromTimeInNanos(final long offsetFromStartInNanoseconds) {
        return getPlaybackSessionProtocol().canResumeFromTimeInNanos(offsetFromStartInNanoseconds);
    }

    /**
     * Signifies if it's possible to immediately start playing at a given time in the Playback
     * buffered data.
     *
     * @param startPositionInNanoseconds Time within the Playback data source to play from
     */
    protected final boolean canStartFromTimeInNanos(final long startPositionInNanoseconds) {
        return getPlaybackSessionProtocol().canStartWatchingFromTimeInNanos(startPositionInNanoseconds);
    }

    /**
     * Boolean indicator if the PlaybackSessionProtocol has
     * an update for the content view.
     */
    protected final boolean hasUpdatesForContentView() {
        return getPlaybackSessionProtocol().hasUpdatesForContentView();
    }

    protected final boolean hasDownloadErrors() {
        return getPlaybackSessionProtocol().hasDownloadErrors();
    }

    /**
     * Determine if a waiting timeout has occurred.
     *
     * @return {@code true} if the waiting timeout has not been reached or Content View Updates exist.
     */
    protected final boolean waitForContentViewUpdates() {
        // The timer starts lazily on the first call. After a false result it is not reset, so
        // later calls keep returning false until an update shows up.
        if (!mWaitTimerOnContentViewUpdates.isRunning()) {
            mWaitTimerOnContentViewUpdates.start();
        }

        final boolean hasUpdatesForContentView = hasUpdatesForContentView();
        // Gives up only when there is no update and at least 3000 ms have passed since the timer
        // started or was last reset. For example, with no updates, a call at 2999 ms returns true
        // and a call at 3000 ms returns false.
        if (!hasUpdatesForContentView
                && mWaitTimerOnContentViewUpdates.elapsed(TimeUnit.MILLISECONDS)
                        >= UPDATE_CONTENT_VIEW_RETRY_TIMEOUT_MILLISECONDS) {
            return false;
        }

        if (hasUpdatesForContentView) {
            // Any update restarts the window, so the timeout counts from the most recent update
            // rather than from the first call.
            mWaitTimerOnContentViewUpdates.reset();
        }

        return true;
    }

    @Nonnull
    protected final ForwardSampleReturnCode forwardSampleToRenderer() throws MediaException {
        try {
            // The pending exceptions are handed back on each submit. A seek-over failure is
            // recorded instead of propagated, and a playback exception goes through recovery. Any
            // other MediaException reaches the caller.
            return mPlaybackStateDependencies.getDataForwarder().submitSample(getState(), mPendingAudioStreamSeekOverException, mPendingVideoStreamSeekOverException);
        } catch (final StreamSeekOverException e) {
            return handleStreamSeekOverException(e);
        } catch (final PlaybackException e) {
            return handlePlaybackException(e);
        }
    }

    @Nonnull
    private ForwardSampleReturnCode handleStreamSeekOverException(@Nonnull final StreamSeekOverException streamSeekOverException) {
        // An immediate exception fills both slots at once, which satisfies the precondition of
        // attemptToHandleStreamSeekOver straight away.
        if (streamSeekOverException.shouldHandleImmediately()) {
            // Immediate STREAM_SEEK_OVER exceptions are pending for both audio and video at once.
            mPendingVideoStreamSeekOverException = streamSeekOverException;
            mPendingAudioStreamSeekOverException = streamSeekOverException;
        } else if (streamSeekOverException.getStreamType() == StreamType.AUDIO) {
            mPendingAudioStreamSeekOverException = streamSeekOverException;
        } else {
            mPendingVideoStreamSeekOverException = streamSeekOverException;
        }

        // shouldDiscontinueExecution treats this code as a signal to stop the current pass.
        return ForwardSampleReturnCode.STREAM_SEEK_OVER_EXCEPTION;
    }

    @Nonnull
    private ForwardSampleReturnCode handlePlaybackException(@Nonnull final PlaybackException e) throws PlaybackException {
        // Assumes the error code is a PlaybackError; an error code of any other type makes this
        // cast throw ClassCastException.
        final PlaybackError errorCode = (PlaybackError) e.getErrorCode();

        switch (errorCode) {
            // The dead audio track is recreated first. Then a seek to the exception's media time,
            // converted from microseconds, is put at the head of the queue so it runs before
            // actions already waiting.
            case RENDERER_AUDIOTRACK_IS_DEAD:
                recreateAudioTrack();
                enqueueActionToHead(new SeekAction(TimeSpan.fromMicroseconds(e.getMediaTimeUs()), getState(), SeekCause.AUDIO_TRACK_RECREATION));
                return ForwardSampleReturnCode.AUDIO_TRACK_IS_DEAD_ERROR;
            // Same recovery as the audio case, applied to the video surface.
            case RENDERER_VIDEO_SURFACE_RECREATED:
                recreateVideoTrack();
                enqueueActionToHead(new SeekAction(TimeSpan.fromMicroseconds(e.getMediaTimeUs()), getState(), SeekCause.VIDEO_SURFACE_RECREATION));
                return ForwardSampleReturnCode.VIDEO_SURFACE_RECREATED;
            // No track is recreated here. The stashed renderer error is cleared so it is not
            // reported again, and a seek back to the given media time is queued first.
            case RENDERER_LOOPING_SEEK:
                final VideoRenderer renderer = getRenderer();
                renderer.clearStashedRendererError();
                enqueueActionToHead(new SeekAction(TimeSpan.fromMicroseconds(e.getMediaTimeUs()), getState(), SeekCause.RENDERER_LOOP_END));
                return ForwardSampleReturnCode.RENDERER_LOOP_END;
            default:
                // Any other playback error propagates unchanged to the caller of
                // forwardSampleToRenderer.
                throw e;
        }
    }

    /**
     * Pauses the renderer before the track is rebuilt. The seek queued afterwards moves playback
     * to the failure point.
     */
    private void recreateAudioTrack() throws PlaybackException {
        final VideoRenderer renderer = getRenderer();
        renderer.pause();
        renderer.recreateAudioTrack();
    }

    private void recreateVideoTrack() throws PlaybackException {
        final VideoRenderer renderer = getRenderer();
        renderer.pause();
        renderer.recreateVideoTrack();
    }

    /**
     * Returns true for exactly the four codes produced by the two exception handlers. Each of them
     * leaves either a pending seek-over or a seek queued at the head of the action queue.
     */
    protected final boolean shouldDiscontinueExecution(final ForwardSampleReturnCode forwardSampleReturnCode) {
        return forwardSampleReturnCode == ForwardSampleReturnCode.AUDIO_TRACK_IS_DEAD_ERROR
                || forwardSampleReturnCode == ForwardSampleReturnCode.VIDEO_SURFACE_RECREATED
                || forwardSampleReturnCode == ForwardSampleReturnCode.STREAM_SEEK_OVER_EXCEPTION
                || forwardSampleReturnCode == ForwardSampleReturnCode.RENDERER_LOOP_END;
    }

    protected final void configureOutputDisplay(@Nonnull final VideoRenderingSettings renderingSettings) throws PlaybackException {
        // Rejects a null settings object with a NullPointerException before any profiling starts.
        Preconditions.checkNotNull(renderingSettings, "renderingSettings");
        final MediaProfiler profiler = getProfiler();
        final VideoRenderer videoRenderer = getRenderer();
        profiler.start(ProfilerTags.CONFIGURE_DISPLAY);

        // The lifecycle profiler can be absent. Surface-creation timing is recorded only when one
        // exists.
        final LifecycleProfiler lifecycleProfiler = mPlaybackStateContext.getLifecycleProfiler();
        if (lifecycleProfiler != null) {
            lifecycleProfiler.start(LifecycleProfilerMetrics.SURFACE_CREATION);
        }

        // PLAYER_MICRO_TRACE
        mAloysiusMicroTraceReporter.onMicroTraceEventStart(AloysiusMicroTraceType.PlaybackStartup,
                AloysiusMicroTraceStepStateName.OS, null, null, null);
        // SurfaceCreation is reported as a child step of the OS step. Both steps are started
        // before the renderer call and stopped with Success after it returns.
        mAloysiusMicroTraceReporter.onMicroTraceEventStart(AloysiusMicroTraceType.PlaybackStartup,
                AloysiusMicroTraceStepStateName.SurfaceCreation, AloysiusMicroTraceStepStateName.OS, null, null);
        // PLAYER_MICRO_TRACE

        videoRenderer.configureOutputDisplay(renderingSettings);

        if (lifecycleProfiler != null) {
            lifecycleProfiler.end(LifecycleProfilerMetrics.SURFACE_CREATION);
        }

        // PLAYER_MICRO_TRACE
        mAloysiusMicroTraceReporter.onMicroTraceEventStop(AloysiusMicroTraceType.PlaybackStartup,
                AloysiusMicroTraceStepStateName.OS, null, AloysiusMicroTraceStepResult.Success, null);
        mAloysiusMicroTraceReporter.onMicroTraceEventStop(AloysiusMicroTraceType.PlaybackStartup,
                AloysiusMicroTraceStepStateName.SurfaceCreation, AloysiusMicroTraceStepStateName.OS, AloysiusMicroTraceStepResult.Success, null);
        // PLAYER_MICRO_TRACE

        if (mPlaybackStateContext.getSpecification() != null
                && mPlaybackStateContext.getSpecification().getVideoRegion() != null) {
            // Applies a video region only when the context has a specification and that
            // specification defines a region.
            videoRenderer.setVideoRegion(mPlaybackStateContext.getSpecification().getVideoRegion());
        }

        profiler.stop(ProfilerTags.CONFIGURE_DISPLAY);
        // The settings are stored in the context only after the display configuration completes.
        mPlaybackStateContext.setRenderingSettings(renderingSettings);
    }

    protected final void configureDecryption(@Nullable final String acrossTitleAuthorizationHeaders,
                                             @Nonnull final DrmScheme drmScheme,
                                             @Nonnull final RendererSchemeType rendererSchemeType,
                                             final boolean isMultiControllerDrm)
            throws MediaException {
        final PlaybackSessionProtocol protocol = getPlaybackSessionProtocol();
        // The protocol's encoded header is used only for encrypted content. Clear content passes a
        // null header to the factory.
        final String drmHeader = protocol.isEncryptedContent() ? protocol.getEncodedEncryptionHeader() : null;
        final DecryptionContext decryptionContext = mPlaybackStateDependencies.getDecryptionContextFactory().newDecryptionContext(
                mPlaybackStateContext.getSpecification(),
                protocol.isDownload(),
                drmHeader,
                acrossTitleAuthorizationHeaders,
                isMultiControllerDrm,
                drmScheme,
                rendererSchemeType,
                mPlaybackStateContext.getContentSession());

        // Stored in the context before initialize, so the context holds it even if initialization
        // throws.
        mPlaybackStateContext.setDecryptionContext(decryptionContext);
        final MediaProfiler profiler = getProfiler();
        profiler.start(ProfilerTags.INITIALIZE_CONTEXT);
        decryptionContext.initialize();
        profiler.stop(ProfilerTags.INITIALIZE_CONTEXT);

        // Renderer-side decryption setup runs only for encrypted content. Clear content stops
        // after the context is initialized.
        if (protocol.isEncryptedContent()) {
            final byte[] pssh = protocol.getEncryptionInitializationData();
            // This null check guards only the micro-trace calls; the lifecycle profiler just below
            // is called without a check.
            if (mAloysiusMicroTraceReporter != null) {
                mAloysiusMicroTraceReporter
                        .onMicroTraceEventStart(AloysiusMicroTraceType.PlaybackStartup,
                                AloysiusMicroTraceStepStateName.ConfigureVideoRendererDecryption,
                                AloysiusMicroTraceStepStateName.Decode, null, null);
            }
            mPlaybackStateContext.getLifecycleProfiler().start(LifecycleProfilerMetrics.CONFIGURE_DECRYPTION);
            profiler.start(ProfilerTags.CONFIGURE_DECRYPTION);
            try {
                // Retries exactly once. The first PlaybackException is posted as a retriable
                // error, and the context is repaired using that exception before a second attempt
                // with the same arguments. A failure on the second attempt propagates.
                try {
                    getRenderer().configureDecryption(pssh,
                            mPlaybackStateContext.getContentSession().getVideoDefaultKeyId(),
                            mPlaybackStateContext.getContentSession().getAudioDefaultKeyId(),
                            acrossTitleAuthorizationHeaders,
                            drmScheme);
                } catch (final PlaybackException e) {
                    // potentially transient error, repair the decryption context and retry once
                    postEvent(new RetriablePlaybackErrorEvent(TimeSpan.now(), e));
                    decryptionContext.repairDecryptionInitializationFailure(e);
                    getRenderer().configureDecryption(pssh,
                            mPlaybackStateContext.getContentSession().getVideoDefaultKeyId(),
                            mPlaybackStateContext.getContentSession().getAudioDefaultKeyId(),
                            acrossTitleAuthorizationHeaders,
                            drmScheme);
                }
            } finally {
                // The finally block ends the lifecycle, profiler and micro-trace steps however the
                // renderer calls exit.
                mPlaybackStateContext.getLifecycleProfiler().end(LifecycleProfilerMetrics.CONFIGURE_DECRYPTION);
                profiler.stop(ProfilerTags.CONFIGURE_DECRYPTION);
                if (mAloysiusMicroTraceReporter != null) {
                    mAloysiusMicroTraceReporter
                            .onMicroTraceEventStop(AloysiusMicroTraceType.PlaybackStartup,
                                    AloysiusMicroTraceStepStateName.ConfigureVideoRendererDecryption,
                                    AloysiusMicroTraceStepStateName.Decode, AloysiusMicroTraceStepResult.Success, null);
                }
            }
        }
    }

    /**
     * @return {@code true} if renderer pre warming is enabled.
     */
    protected final boolean shouldPrewarmRenderer() {
        // Both the global config and the session specification must allow prewarming. The
        // specification must be non-null when this is called.
        return mPlaybackStateDependencies.getConfig().shouldPrewarmRenderer() && mPlaybackStateContext.getSpecification().shouldPrewarmRenderer();
    }

    /**
     * Forward subtitles to subtitles engine
     *
     * @param playheadPositionInNanoseconds playPositionInNanoseconds
     */
    protected final void forwardSubtitlesToSubtitleEngine(final long playheadPositionInNanoseconds) {
        // Subtitle failures never stop playback. A seek-over is dropped because subtitles need no
        // seek, and any other MediaException is only logged with the playhead time.
        try {
            mPlaybackStateContext.getSubtitlesEngine().trySubmitSample(playheadPositionInNanoseconds);
        } catch (final StreamSeekOverException streamSeekOverException) {
            PlayerDLog.devf("VIDEOSTREAM_BOUNDARY_NOT_IN_RANGE in subtitles. Seek over not required for subtitles. Dropping the exception and moving to next subtitle sample");
        } catch (final MediaException mediaException) {
            PlayerDLog.warnf("Encountered Media exception while trying to submit Subtitle Fragment got timeCode: %s. Error: %s", playheadPositionInNanoseconds, mediaException);
        }
    }

    @Nonnull
    private String getContentDebugInfo() {
        return getPlaybackSessionProtocol().getContentDebugInfo();
    }

    /**
     * Ensures we have a data connection, else we throw an exception
     *
     * @throws MediaException if there is no data connection or a WAN connection may not be used
     */
    protected final void ensureDataConnection() throws MediaException {
        // The check happens in two stages. With no data connection at all, it throws
        // CONTENT_BUFFERING_NO_DATA_CONNECTION. On a WAN connection it then checks whether WAN use
        // is allowed for this session type. Any other connection passes.
        final NetworkConnectionManager networkConnectionManager = mPlaybackStateDependencies.getNetworkConnectionManager();
        if (!networkConnectionManager.hasDataConnection()) {
            final String errorMessage = String.format(
                    Locale.US,
                    "Not able to continue playback due to lack of network connection - %s",
                    getContentDebugInfo());

            throw new PlaybackException(PlaybackError.CONTENT_BUFFERING_NO_DATA_CONNECTION, errorMessage);
        }

        if (networkConnectionManager.hasWANConnection()) {
            final ContentSessionType effectiveSessionType = mPlaybackStateContext.getContentSession().getContext().getEffectiveSessionType();
            final boolean wanDownloadingEnabledByUser;
            // Download and progressive sessions use the user's WAN download setting. Both
            // streaming types use the mobile video setting, and any other session type is rejected
            // with IllegalStateException.
            switch (effectiveSessionType) {
                case DOWNLOAD:
                case PROGRESSIVE_PLAYBACK:
                    wanDownloadingEnabledByUser = DownloadWanConfig.getInstance().isWANDownloadingEnabledByUser();
                    break;
                case STREAMING:
                case STREAMING_CONTINUOUS:
                    wanDownloadingEnabledByUser = PlaybackConfig.getInstance().isWANMobileVideoEnabled();
                    break;
                default:
                    throw new IllegalStateException(String.format(
                            Locale.US,
                            "Should not be in PlaybackEngineState with content session type %s",
                            effectiveSessionType));
                }

            if (!wanDownloadingEnabledByUser) {
                final String errorMessage = String.format(
                        Locale.US,
                        "Not able to continue playback since we are restricted to playing buffered content and we have reached the end of the buffer - content info - %s",
                        getContentDebugInfo());

                // Streaming sessions get the playback-restricted error code and the rest get the
                // download-restricted one, so callers can tell the two cases apart.
                final PlaybackError errorCode = ContentSessionType.isStreamingSession(effectiveSessionType) ?
                        PlaybackError.PLAYBACK_CONTENT_BUFFERING_CONNECTION_RESTRICTED : PlaybackError.DOWNLOAD_CONTENT_BUFFERING_CONNECTION_RESTRICTED;

                throw new PlaybackException(errorCode, errorMessage);
            }
        }
    }

    /**
     * Defers the seek until the playhead has reached the seekFromPos. Checks if the playhead has reached seek from position and if yes, triggers a seek operation to the seek to position.
     *
     * @return {@code true} if the seek was triggered
     */
    protected final boolean attemptToHandleStreamSeekOver() {
        // Both slots must be filled, or this throws IllegalStateException. After a non-immediate
        // seek-over only one slot is set, so this can be called only once the other stream has
        // also reported one.
        Preconditions.checkState(mPendingAudioStreamSeekOverException != null && mPendingVideoStreamSeekOverException != null,
                "Pending audio and video exceptions cannot be null when this method is called.");
        if (hasPlayheadReachedSeekFromPosition()) {
            // Seeks to the later of the two targets so both streams land past their gaps. For
            // example, if audio wants 10 s and video wants 12 s, the seek goes to 12 s.
            final long seekToPositionInNanoseconds = Math.max(mPendingAudioStreamSeekOverException.getSeekToPositionInNanoseconds(),
                    mPendingVideoStreamSeekOverException.getSeekToPositionInNanoseconds());
            // The reported retriable error carries the video exception and the current playhead
            // time.
            postEvent(new RetriablePlaybackErrorEvent(new TimeSpan(getPlaybackTimeInNanoseconds()), mPendingVideoStreamSeekOverException));
            PlayerDLog.warnf("Seeking triggered because of: %s", mPendingVideoStreamSeekOverException.getMessage());
            enqueueAction(new SeekAction(new TimeSpan(seekToPositionInNanoseconds), getState(), SeekCause.STREAM_SEEK_OVER));
            // Clearing both slots lets the next forwarding pass start with no pending seek-over.
            mPendingAudioStreamSeekOverException = null;
            mPendingVideoStreamSeekOverException = null;
            return true;
        } else {
            // Waits 15 ms and reports false, so the calling state polls again on its next pass.
            sleep(SLEEP_TIME_MILLISECONDS);
            return false;
        }
    }

    private boolean hasPlayheadReachedSeekFromPosition() {
        // Uses the earlier of the two seek-from positions, so the seek fires as soon as either
        // stream reaches its gap.
        final long minSeekFromPositionInNanoseconds = Math.min(mPendingVideoStreamSeekOverException.getSeekFromPositionInNanoseconds(),
                mPendingAudioStreamSeekOverException.getSeekFromPositionInNanoseconds());
        final long currentPlayHeadInNanoseconds = getPlaybackTimeInNanoseconds();
        final long deltaInNanoseconds = currentPlayHeadInNanoseconds - minSeekFromPositionInNanoseconds;
        boolean hasReachedSeekFromPosition = true;
        // The result is "not yet" only when all three conditions hold: the playhead is further
        // than the threshold from the position, it is still before the position, and the renderer
        // still has enough samples. For example, with a 500 ms threshold and a position of 20 s, a
        // playhead at 18 s waits, while 19.6 s triggers. A starving renderer also triggers the
        // seek at once.
        if (Math.abs(deltaInNanoseconds) > getSeekTriggerProximityThresholdInNanoseconds() && currentPlayHeadInNanoseconds < minSeekFromPositionInNanoseconds &&
                !getRenderer().needsMoreSamplesToContinuePlaying()) {
            hasReachedSeekFromPosition = false;
        }

        if (hasReachedSeekFromPosition == true) {
            PlayerDLog.warnf("Reached seek-over position: currentPlayHeadInNanoseconds: %s minSeekFromPositionInNanoseconds: %s deltaInNanoseconds: %s", currentPlayHeadInNanoseconds,
                    minSeekFromPositionInNanoseconds, Math.abs(deltaInNanoseconds));
        }

        return hasReachedSeekFromPosition;
    }

    private long getSeekTriggerProximityThresholdInNanoseconds() {
        // Read from config on first use and then cached, so later config changes are not picked up
        // by this state.
        if (seekTriggerProximityThresholdInNanoseconds == null) {
            seekTriggerProximityThresholdInNanoseconds = mPlaybackStateDependencies.getConfig().getSeekTriggerProximityThreshold().getTotalNanoSeconds();
        }
        return seekTriggerProximityThresholdInNanoseconds;
    }

    /**
     * @return Returns the current playback time in nanoseconds
     */
    public final long getPlaybackTimeInNanoseconds() {
        return getTimeline().getCurrentPlayTimeInNanos();
    }

    /**
     * Wrapper to invoke sleep on the current thread with a specified timeout.
     *
     * @param timeoutInMs The timeout in milliseconds
     */
    protected final void sleep(final int timeoutInMs) {
        try {
            // An interruption is logged and the method returns early. The InterruptedException is
            // not rethrown to the caller.
            Thread.sleep(timeoutInMs);
        } catch (final InterruptedException ie) {
            PlayerDLog.exceptionf(ie, "Interrupted while waiting for state: " + getClass().getSimpleName());
        }
    }

    /**
     * Returns the consumption Id associated with the playback request
     */
    @Nullable
    public String getConsumptionId() {
        final ContentSession contentSession = mPlaybackStateContext.getContentSession();
        // Returns null before a content session exists instead of failing.
        if (contentSession == null) {
            return null;
        }

        return contentSession.getConsumptionId();
    }

    /**
     * Retrieves the next {@link PlaybackState} based on the current {@link PlaybackState} and
     * the type of the specified action.
     *
     * @param action The next action to be executed.
     * @return The next {@link PlaybackState}.
     */
    public PlaybackState getNextState(@Nonnull final Action action) throws MediaException {
        // The next state depends only on this state's identity and the action's type, not on the
        // action's other fields.
        return PlaybackStateTransitionTable.getNextState(getState(), action.getActionType());
    }

    /**
     * @return Return current PlaybackStateContext
     */
    @Nonnull
    public PlaybackStateContext getPlaybackStateContext() {
        return mPlaybackStateContext;
    }

    /**
     * @return the state represented by this object.
     */
    public abstract PlaybackState getState();

    /**
     * Trigger onEnter of the state which means state is activated
     *
     * @param action action associated with transition to this state
     */
    public abstract void onEnter(Action action) throws MediaException;

    /**
     * Trigger onExecute of the state which means state is activated and ready for processing.
     *
     * @throws PlaybackException if error occurs in the onExecute, otherwise MediaException
     *  is thrown to indicate some other problems with processing the samples.
     */
    public abstract void onExecute() throws MediaException;

    /**
     * Trigger onExit of the state which means state is finished processing and exiting the state.
     */
    public abstract void onExit() throws MediaException;

    /**
     * @return UPDATE_CONTENT_VIEW_RETRY_TIMEOUT_MILLISECONDS
     */
    public static int getUpdateContentViewRetryTimeoutMilliseconds() {
        // Exposes the 3000 ms window used by waitForContentViewUpdates.
        return UPDATE_CONTENT_VIEW_RETRY_TIMEOUT_MILLISECONDS;
    }

    /**
     * Profiler Tag Constants
     */
    private static class ProfilerTags {
        /**
         * Profiler tag which covers the initial DecryptionContext initialization.
         */
        public static final String INITIALIZE_CONTEXT = "DecryptionContext.initialize";

        /**
         * Profiler tag covering renderer decryption configuration, including the single retry
         * after repair.
         */
        public static final String CONFIGURE_DECRYPTION = "VideoRenderer.configureDecryption";

        /**
         * Profiler tag which covers the output display configuration.
         */
        public static final String CONFIGURE_DISPLAY = "VideoRenderer.configureOutputDisplay";
    }

}
