package com.amazon.avod.playback.player.states;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.drm.DecryptionContextFactory;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusInteractionReporterInterface;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlaybackReporterInterface;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlayerHeuristicReporterInterface;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.media.playback.support.VideoRenderer;
import com.amazon.avod.playback.AVSyncDebugReporter;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.amazon.avod.playback.player.PlaybackActionQueue;
import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.playback.player.RendererSampleReceiver;
import com.amazon.avod.playback.player.VideoPlaybackTimeline;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

/**
 * Factory which can create the playback state objects.
 */
public class PlaybackStateFactory {

    /**
     * Holds one state object per PlaybackState for the factory's lifetime. The same instance is
     * returned on every transition, so fields a state sets on one entry are still there on its
     * next entry.
     */
    private final ImmutableMap<PlaybackState, PlaybackEngineState> mStates;
    private final PlaybackStateContext mStateContext;

    /**
     * Factory needs access to the overall state context of the state machine and all necessary
     * dependencies. Those will be passed to all the states that get created.
     *
     * @param actionQueue
     *            is where all actions will be placed
     * @param videoRenderer
     *            is the interface to the video renderer
     * @param eventTransport
     *            allows propagation of playback events
     * @param timeline
     *            keeps track of the timeline as it progresses during playback
     * @param mediaProfiler
     *            tracks playback performance
     * @param networkManager
     *            manages network connectivity
     * @param decryptionContextFactory
     *            allows the ability to create license requesters to handle content encryption
     * @param playbackConfig
     *            is the configuration for the playback
     * @param rendererScheme
     *            defines the renderers to use for audio and video
     * @param playbackReporter
     *            reports playback events
     * @param interactionReporter
     *            is how interaction events will be reported
     * @param heuristicsReporter
     *            enables reporting of heuristics
     * @param rendererSchemeController
     *            controls the renderer scheme
     * @param avSyncDebugReporter
     *            is handed to the renderer sample receiver
     * @param aloysiusMicroTraceReporter
     *            reports micro traces
     */
    public PlaybackStateFactory(
            final PlaybackActionQueue actionQueue,
            final VideoRenderer videoRenderer,
            final PlaybackEventTransport eventTransport,
            final VideoPlaybackTimeline timeline,
            final MediaProfiler mediaProfiler,
            final NetworkConnectionManager networkManager,
            final DecryptionContextFactory decryptionContextFactory,
            final PlaybackConfig playbackConfig,
            final RendererScheme rendererScheme,
            final AloysiusPlaybackReporterInterface playbackReporter,
            @Nonnull final AloysiusInteractionReporterInterface interactionReporter,
            @Nonnull final AloysiusPlayerHeuristicReporterInterface heuristicsReporter,
            @Nonnull final RendererSchemeController rendererSchemeController,
            @Nonnull final AVSyncDebugReporter avSyncDebugReporter,
            @Nonnull final AloysiusMicroTraceReporter aloysiusMicroTraceReporter) {
        // A single RendererSampleReceiver is built here around the same renderer and config. It
        // goes into the shared dependencies, so every state flushes and initializes the same
        // forwarder.
        this (new PlaybackStateDependencies(actionQueue,
                                            videoRenderer,
                                            eventTransport,
                                            new RendererSampleReceiver(videoRenderer, playbackConfig, avSyncDebugReporter),
                                            timeline,
                                            mediaProfiler,
                                            networkManager,
                                            playbackConfig,
                                            decryptionContextFactory,
                                            rendererScheme,
                                            playbackReporter,
                                            interactionReporter,
                                            heuristicsReporter,
                                            rendererSchemeController,
                                            aloysiusMicroTraceReporter
                ),
                new PlaybackStateContext(),
                AloysiusReportingExtensions.getInstance());
    }

    /**
     * Package-level constructor taking prebuilt dependencies.
     */
    PlaybackStateFactory(
            @Nonnull final PlaybackStateDependencies dependencies,
            @Nonnull final PlaybackStateContext context,
            @Nonnull final AloysiusReportingExtensions aloysiusReporterExtension) {
        // Only the context is checked here. The dependencies are passed straight to the state
        // constructors.
        mStateContext = Preconditions.checkNotNull(context, "context");
        // Every state gets the same dependencies and the same context object, so anything one
        // state stores in the context, such as the content session, is seen by the next one. Only
        // ShutdownState also receives the reporting extension. The builder throws at build() if a
        // key is added twice.
        mStates = ImmutableMap.<PlaybackState, PlaybackEngineState>builder()
                .put(PlaybackState.Uninitialized, new UninitializedState(dependencies, context))
                .put(PlaybackState.Initializing,  new InitializingState (dependencies, context))
                .put(PlaybackState.Loading,       new LoadingState      (dependencies, context))
                .put(PlaybackState.Launching,     new LaunchingState    (dependencies, context))
                .put(PlaybackState.Paused,        new PauseState        (dependencies, context))
                .put(PlaybackState.Playing,       new PlayingState      (dependencies, context))
                .put(PlaybackState.Buffering,     new BufferingState    (dependencies, context))
                .put(PlaybackState.Seeking,       new SeekingState      (dependencies, context))
                .put(PlaybackState.Shutdown,      new ShutdownState     (dependencies, context, aloysiusReporterExtension))
                .put(PlaybackState.Error,         new ErrorState        (dependencies, context))
                .build();
    }

    /**
     * Writes to the shared context that every state already holds. States that read the
     * specification or protocol from the context depend on this having been called first.
     */
    public void initializeStates(final VideoSpecification spec, final PlaybackSessionProtocol protocol) {
        mStateContext.setSpecification(spec);
        mStateContext.setProtocol(protocol);
    }

    /**
     * Never returns null: a state missing from the map throws IllegalArgumentException. A null
     * argument throws NullPointerException from name() before the check runs.
     */
    public PlaybackEngineState getState(final PlaybackState playbackState) {
        final PlaybackEngineState state = mStates.get(playbackState);
        Preconditions.checkArgument(state != null, "Playback state: ", playbackState.name(), " missing from the PlaybackStateFactory.");
        return state;
    }
    
    @Nonnull
    public PlaybackStateContext getStateContext() {
        return mStateContext;
    }
}
