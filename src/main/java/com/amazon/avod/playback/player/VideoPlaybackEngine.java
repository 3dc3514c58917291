/*
 * Fronts a playback state machine and its renderer. Load, launch, pause, play and seek calls
 * become action objects queued on the machine, while display, audio and speed settings go straight
 * to the VideoRenderer. Some of those direct calls are skipped unless the current playback state
 * is Playing, Paused, Buffering or Seeking. The public constructor builds a VideoPlaybackTimeline
 * over the renderer; the next constructor builds the state machine with that same renderer and
 * timeline, and the last one stores them. Position reads go through the timeline. The subtitles
 * engine and lifecycle profiler are passed into the state machine's state context, where the
 * states and changeOutputDisplay read them back.
 */
package com.amazon.avod.playback.player;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestCapturerInterface;
import com.amazon.avod.drm.DecryptionContextFactory;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusErrorEventReporterInterface;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusInteractionReporterInterface;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlaybackReporterInterface;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlayerHeuristicReporterInterface;
import com.amazon.avod.media.playback.support.RendererCapabilities;
import com.amazon.avod.media.playback.support.RendererPerformanceData;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.media.playback.support.VideoRenderer;
import com.amazon.avod.media.playback.util.VideoRegion;
import com.amazon.avod.playback.AVSyncDebugReporter;
import com.amazon.avod.playback.LifecycleProfiler;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.PlaybackZoomLevel;
import com.amazon.avod.playback.RendererLoopingMode;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.player.actions.LaunchAction;
import com.amazon.avod.playback.player.actions.LoadAction;
import com.amazon.avod.playback.player.actions.PauseAction;
import com.amazon.avod.playback.player.actions.PlayAction;
import com.amazon.avod.playback.player.actions.SeekAction;
import com.amazon.avod.playback.player.states.PlaybackState;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playback.subtitles.SubtitlesEngine;
import com.amazon.avod.pmet.LifecycleProfilerMetrics;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Manages playback of a piece of content by queuing actions on a playback state machine and driving the renderer.
 */
public class VideoPlaybackEngine {

    /**
     * Receives every queued action and is the source of the current playback state and of the
     * state context holding the subtitles engine and lifecycle profiler.
     */
    private final PlaybackStateMachine mStateMachine;
    /**
     * The first two constructors pass this same instance to the timeline and the state machine, so
     * direct calls here act on the renderer the states drive.
     */
    private final VideoRenderer mRenderer;
    private final VideoPlaybackTimeline mTimeline;
    private final RendererScheme mRendererScheme;
    /**
     * Read from PlaybackConfig; when false, changeOutputDisplay always returns without changing
     * anything.
     */
    private final boolean mIsOutputDisplayChangeSupported;
    @Nonnull private final AloysiusMicroTraceReporter mAloysiusMicroTraceReporter;
    
    /**
     * Null until setSubtitlesEngine is called; getSubtitlesEngine and close with willClosePlayer
     * true depend on it being set.
     */
    private SubtitlesEngine mSubtitlesEngine;

    /**
     * Constructs a new engine.
     */
    public VideoPlaybackEngine(@Nonnull final PlaybackEventTransport eventTransport,
                               @Nonnull final DecryptionContextFactory decryptionContextFactory,
                               @Nonnull final PlaybackConfig playbackConfig,
                               @Nonnull final VideoRenderer renderer,
                               @Nullable final MediaProfiler profiler,
                               @Nonnull final RendererScheme rendererScheme,
                               @Nonnull final AloysiusPlaybackReporterInterface playerErrorReporter,
                               @Nonnull final AloysiusInteractionReporterInterface aloysiusInteractionReporter,
                               @Nonnull final AloysiusPlayerHeuristicReporterInterface aloysiusPlayerHeuristicReporter,
                               @Nonnull final ManifestCapturerInterface capturerInterface,
                               @Nonnull final RendererSchemeController rendererSchemeController,
                               @Nonnull final AVSyncDebugReporter avSyncDebugReporter,
                               @Nonnull final ContentSessionType contentSessionType,
                               @Nonnull final AloysiusErrorEventReporterInterface aloysiusErrorEventReporterInterface,
                               @Nonnull final AloysiusMicroTraceReporter aloysiusMicroTraceReporter) {
        // Creates the timeline from the renderer, so reported positions come from that renderer's
        // timestamps.
        this(eventTransport,
                decryptionContextFactory,
                playbackConfig,
                renderer,
                profiler,
                new VideoPlaybackTimeline(renderer),
                rendererScheme,
                playerErrorReporter,
                aloysiusInteractionReporter,
                aloysiusPlayerHeuristicReporter,
                capturerInterface,
                rendererSchemeController,
                avSyncDebugReporter,
                contentSessionType,
                aloysiusErrorEventReporterInterface,
                aloysiusMicroTraceReporter);
    }

    @VisibleForTesting
    /**
     * Constructs a new engine with the given timeline.
     */
    VideoPlaybackEngine(@Nonnull final PlaybackEventTransport eventTransport,
                        @Nonnull final DecryptionContextFactory decryptionContextFactory,
                        @Nonnull final PlaybackConfig playbackConfig,
                        @Nonnull final VideoRenderer renderer,
                        @Nullable final MediaProfiler profiler,
                        @Nonnull final VideoPlaybackTimeline timeline,
                        @Nonnull final RendererScheme rendererScheme,
                        @Nonnull final AloysiusPlaybackReporterInterface playerErrorReporter,
                        @Nonnull final AloysiusInteractionReporterInterface aloysiusInteractionReporter,
                        @Nonnull final AloysiusPlayerHeuristicReporterInterface aloysiusPlayerHeuristicReporter,
                        @Nonnull final ManifestCapturerInterface capturerInterface,
                        @Nonnull final RendererSchemeController rendererSchemeController,
                        @Nonnull final AVSyncDebugReporter avSyncDebugReporter,
                        @Nonnull final ContentSessionType contentSessionType,
                        @Nonnull final AloysiusErrorEventReporterInterface aloysiusErrorEventReporterInterface,
                        @Nonnull final AloysiusMicroTraceReporter aloysiusMicroTraceReporter) {
        // Builds the state machine around the same renderer and timeline, and reads the
        // output-display flag from the config.
        this(new PlaybackStateMachine(eventTransport, decryptionContextFactory, playbackConfig, renderer, timeline,
                        profiler, rendererScheme, playerErrorReporter, aloysiusInteractionReporter, aloysiusPlayerHeuristicReporter,  capturerInterface, rendererSchemeController, avSyncDebugReporter, contentSessionType,
                        aloysiusErrorEventReporterInterface, aloysiusMicroTraceReporter),
                renderer,
                timeline,
                rendererScheme,
                playbackConfig.isOutputDisplayChangeSupported(),
                aloysiusMicroTraceReporter);
    }

    @VisibleForTesting
    VideoPlaybackEngine(@Nonnull final PlaybackStateMachine stateMachine,
                        @Nonnull final VideoRenderer renderer,
                        @Nonnull final VideoPlaybackTimeline timeline,
                        @Nonnull final RendererScheme rendererScheme,
                        final boolean isOutputDisplayChangeSupported,
                        @Nonnull final AloysiusMicroTraceReporter aloysiusMicroTraceReporter) {
        // Every reference argument is null-checked, so a missing one fails here with
        // NullPointerException naming the argument.
        mStateMachine = Preconditions.checkNotNull(stateMachine, "stateMachine");
        mRenderer = Preconditions.checkNotNull(renderer, "renderer");
        mTimeline = Preconditions.checkNotNull(timeline, "timeline");
        mRendererScheme = Preconditions.checkNotNull(rendererScheme, "rendererScheme");
        mIsOutputDisplayChangeSupported = isOutputDisplayChangeSupported;
        mAloysiusMicroTraceReporter = Preconditions.checkNotNull(aloysiusMicroTraceReporter, "aloysiusMicroTraceReporter");
    }

    public void initialize(@Nonnull final AudioFormat referenceAudioFormat) {
        // Starts the state machine's processing with the reference audio format; the other control
        // calls only queue actions for that machine.
        mStateMachine.startProcessing(referenceAudioFormat);
    }

    public void prepareContent(@Nonnull final VideoSpecification videoSpecification,
            @Nonnull final ContentSession sessionInfo,
            @Nullable final VideoRenderingSettings videoRenderingSettings,
            @Nullable final String serializedDrmContext,
            @Nonnull final DrmScheme drmScheme,
            @Nonnull final RendererSchemeType rendererSchemeType,
            final boolean isRepeated) {
        // Only queues a LoadAction carrying the content and DRM parameters; the loading happens
        // when the state machine processes it.
        mStateMachine.enqueueAction(new LoadAction(videoSpecification,
                sessionInfo,
                videoRenderingSettings,
                serializedDrmContext,
                drmScheme,
                rendererSchemeType,
                isRepeated));
    }

    public void launchPlayback(@Nonnull final VideoRenderingSettings videoRenderingSettings,
                               @Nullable final String accountId,
                               @Nonnull final DrmScheme drmScheme,
                               @Nonnull final RendererSchemeType rendererSchemeType,
                               final boolean repeatCurrentFile) {
        // Queues a LaunchAction; no renderer or DRM work is done on the calling thread here.
        mStateMachine.enqueueAction(new LaunchAction(videoRenderingSettings, accountId, drmScheme, rendererSchemeType, repeatCurrentFile));
    }

    public void pause() {
        mStateMachine.enqueueAction(new PauseAction());
    }

    public void resume() {
        // Captures the playback state at queue time, so the PlayAction sees the state from before
        // any actions still waiting ahead of it.
        mStateMachine.enqueueAction(new PlayAction(getPlaybackState()));
    }

    public void seekTo(@Nonnull final TimeSpan seekTo, @Nonnull final SeekAction.SeekCause seekCause) {
        // Also records the state at queue time, giving the SeekAction the state it started from.
        final PlaybackState previousState = mStateMachine.getPlaybackState().getState();
        mStateMachine.enqueueAction(new SeekAction(seekTo, previousState, seekCause));
    }

    public void close(final boolean waitForClose, final boolean willClosePlayer) {
        // waitForClose is passed through to the state machine's shutdown.
        mStateMachine.shutdown(waitForClose);

        // The subtitles engine is shut down only when the player is closing. This needs
        // setSubtitlesEngine to have been called, because the field is otherwise null.
        if (willClosePlayer) {
            mSubtitlesEngine.shutdown();
        }
    }

    public long getCurrentPositionInNanos() {
        // The timeline returns the renderer's last rendered timestamp unless an override set at
        // that same timestamp is still in force. For example, with an override of 5 s set while
        // the renderer stood at 3 s, it returns 5 s until the renderer moves off 3 s.
        return mTimeline.getCurrentPlayTimeInNanos();
    }

    public PlaybackState getPlaybackState() {
        return mStateMachine.getPlaybackState().getState();
    }

    public void setZoomLevel(final PlaybackZoomLevel zoomLevel, final boolean isZoomable) throws PlaybackException {
        final PlaybackState playbackState = getPlaybackState();
        // Zoom is applied only in Playing, Buffering, Seeking or Paused. In any other state the
        // call returns silently and throws nothing.
        if (playbackState != PlaybackState.Playing &&
                playbackState != PlaybackState.Buffering &&
                playbackState != PlaybackState.Seeking &&
                playbackState != PlaybackState.Paused) {
            // No op as surface is not ready.
            return;
        }
        mRenderer.setZoomLevel(zoomLevel, isZoomable);
    }

    public void setSubtitlesEngine(@Nonnull final SubtitlesEngine subtitlesEngine) {
        mSubtitlesEngine = Preconditions.checkNotNull(subtitlesEngine, "subtitlesEngine");
        // The engine is stored both here and in the state context, so states and this class use
        // the same instance.
        mStateMachine.getStateFactory().getStateContext().setSubtitlesEngine(subtitlesEngine);
    }

    @Nonnull
    public SubtitlesEngine getSubtitlesEngine() {
        // Throws IllegalStateException with this message when no engine has been set.
        Preconditions.checkState(mSubtitlesEngine != null,
                "Invoke setSubtitlesEngine() first!");
        return mSubtitlesEngine;
    }

    /**
     * Sets lifecycle profiler.
     */
    public void setLifecycleProfiler(@Nonnull final LifecycleProfiler lifecycleProfiler) {
        Preconditions.checkNotNull(lifecycleProfiler, "lifecycleProfiler");
        // Stored only in the state context; changeOutputDisplay reads it back from there to time
        // surface creation.
        mStateMachine.getStateFactory().getStateContext().setLifecycleProfiler(lifecycleProfiler);
    }

    public void setHdrStatus(final boolean isHdr10content){
        mRenderer.setHdrStatus(isHdr10content);
    }

    public void setPlaybackSpeed(final float playbackSpeed) {
        mRenderer.setPlaybackSpeed(playbackSpeed);
    }

    public void changeOutputDisplay(@Nonnull final VideoRenderingSettings videoRenderingSettings) throws PlaybackException {
        final PlaybackState playbackState = getPlaybackState();
        // For example, with the flag true and the state Paused the change goes ahead; with the
        // flag false, or any state outside the four listed, a warning is logged and nothing
        // changes.
        if (!mIsOutputDisplayChangeSupported || (playbackState != PlaybackState.Playing && playbackState != PlaybackState.Paused
                && playbackState != PlaybackState.Buffering && playbackState != PlaybackState.Seeking)) {
            // No op as the change is not supported or the surface is not ready.
            PlayerDLog.warnf("VideoPlaybackEngine: Ignoring changeOutputDisplay call, supported: %s playbackState: %s", mIsOutputDisplayChangeSupported, playbackState);
            return;
        }

        // May be null when no profiler is in the state context, in which case surface-creation
        // timing is skipped.
        final LifecycleProfiler lifecycleProfiler = mStateMachine.getStateFactory().getStateContext().getLifecycleProfiler();
        if (lifecycleProfiler != null) {
            lifecycleProfiler.start(LifecycleProfilerMetrics.SURFACE_CREATION);
        }

        // Opens an OS step of the PlaybackStartup micro trace before reconfiguring the display.
        mAloysiusMicroTraceReporter.onMicroTraceEventStart(AloysiusMicroTraceReporter.AloysiusMicroTraceType.PlaybackStartup,
                AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.OS, null, null, null);

        // Opens a SurfaceCreation step with OS passed as its third argument, matching the OS step
        // opened just above.
        mAloysiusMicroTraceReporter.onMicroTraceEventStart(AloysiusMicroTraceReporter.AloysiusMicroTraceType.PlaybackStartup,
                AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.SurfaceCreation,
                AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.OS, null, null);

        // Reconfiguration happens between the start and end markers, so the recorded timing covers
        // only this call.
        mRenderer.configureOutputDisplay(videoRenderingSettings);

        if (lifecycleProfiler != null) {
            lifecycleProfiler.end(LifecycleProfilerMetrics.SURFACE_CREATION);
        }

        // Closes the OS step as Success, in the same order the steps were opened.
        mAloysiusMicroTraceReporter.onMicroTraceEventStop(AloysiusMicroTraceReporter.AloysiusMicroTraceType.PlaybackStartup,
                AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.OS, null,
                AloysiusMicroTraceReporter.AloysiusMicroTraceStepResult.Success, null);

        // Closes the SurfaceCreation step as Success with the same OS argument used when it was
        // opened.
        mAloysiusMicroTraceReporter.onMicroTraceEventStop(AloysiusMicroTraceReporter.AloysiusMicroTraceType.PlaybackStartup,
                AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.SurfaceCreation,
                AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.OS,
                AloysiusMicroTraceReporter.AloysiusMicroTraceStepResult.Success, null);
    }

    public void setVolume(final float volume) {
        // Negative values throw IllegalArgumentException; zero is allowed, and no upper bound is
        // checked here.
        Preconditions.checkArgument(volume >= 0f, "volume cannot be negative.");
        mRenderer.setVolume(volume);
    }

    /**
     * Cancels surface creation.
     */
    public void cancelSurfaceCreation() {
        // Passed straight to the renderer, whatever the playback state.
        mRenderer.cancelSurfaceCreation();
    }

    public void setVideoRegion(final VideoRegion videoRegion) {
        mRenderer.setVideoRegion(videoRegion);
    }

    @Nonnull
    public VideoRegion getVideoRegion() {
        // Read from the renderer on each call rather than cached here.
        return mRenderer.getVideoRegion();
    }

    @Nonnull
    public RendererPerformanceData getRendererPerformanceData() {
        return mRenderer.getRendererPerformanceData();
    }

    @Nonnull
    public RendererScheme getRendererScheme() {
        // Fixed at construction, unlike the capabilities and performance data, which are read from
        // the renderer on each call.
        return mRendererScheme;
    }

    @Nonnull
    public RendererCapabilities getRendererCapabilities() {
        return mRenderer.getRendererCapabilities();
    }

    public void changePictureAspectRatio(final double newPictureAspectRatio) {
        // Applied immediately, with no playback-state check, unlike zoom and output-display
        // changes.
        mRenderer.changePictureAspectRatio(newPictureAspectRatio);
    }

    /**
     * Sets the looping mode of the player.
     */
    public void setLoopingMode(final RendererLoopingMode loopingMode) {
        // Set directly on the renderer rather than queued as an action, so it takes effect
        // whatever the playback state.
        mRenderer.setLoopingMode(loopingMode);
    }
}
