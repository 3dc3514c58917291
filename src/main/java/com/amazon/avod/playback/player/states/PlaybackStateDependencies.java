/*
 * Holds the fixed set of collaborators that the playback states share, so that one object can be
 * handed to every state in place of fifteen separate arguments. All fields are final and set once
 * in the constructor, and each getter returns the stored reference unchanged. The constructor
 * null-checks six arguments: the action queue, the three reporter interfaces, the renderer scheme
 * controller and the micro-trace reporter. It stores the other nine exactly as passed, so their
 * getters may return null.
 */
package com.amazon.avod.playback.player.states;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.drm.DecryptionContextFactory;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusInteractionReporterInterface;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlaybackReporterInterface;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlayerHeuristicReporterInterface;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.media.playback.support.VideoRenderer;
import com.amazon.avod.playback.player.PlaybackActionQueue;
import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.playback.player.RendererSampleReceiver;
import com.amazon.avod.playback.player.VideoPlaybackTimeline;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Aggregates all the dependencies that any class derived from BasePlaybackState could need so
 * that they can be easily passed around and dependency-injected.
 */
class PlaybackStateDependencies {

    private final PlaybackActionQueue mActionQueue;
    private final VideoRenderer mVideoRenderer;
    private final PlaybackEventTransport mEventTransport;
    /**
     * The factory passes one instance of this class to all states, so this receiver is shared: a
     * flush or re-initialize that one state performs, as SeekingState does on entry, affects the
     * sample stream every other state sees.
     */
    private final RendererSampleReceiver mDataForwarder;
    private final VideoPlaybackTimeline mTimeline;
    private final MediaProfiler mMediaProfiler;
    private final NetworkConnectionManager mNetworkConnectionManager;
    private final PlaybackConfig mPlaybackConfig;
    private final DecryptionContextFactory mContextFactory;
    /**
     * Filled from the constructor parameter named rendererType and returned by getRendererScheme;
     * it is not null-checked.
     */
    private final RendererScheme mRendererScheme;
    @Nonnull
    private final AloysiusPlaybackReporterInterface mPlaybackReporter;
    @Nonnull
    private final AloysiusInteractionReporterInterface mInteractionReporter;
    @Nonnull
    private final AloysiusPlayerHeuristicReporterInterface mHeuristicsReporter;
    private final RendererSchemeController mRendererSchemeController;
    /**
     * Unlike the other getters, the getter for this field is package-private, so only classes in
     * this package can reach the micro-trace reporter.
     */
    @Nonnull private final AloysiusMicroTraceReporter mAloysiusMicroTraceReporter;

    /**
     * Creates a set of dependencies for the playback state machine.
     */
    public PlaybackStateDependencies(@Nonnull final PlaybackActionQueue actionQueue,
                                     final VideoRenderer videoRenderer,
                                     final PlaybackEventTransport eventTransport,
                                     final RendererSampleReceiver dataForwarder,
                                     final VideoPlaybackTimeline timeline,
                                     final MediaProfiler mediaProfiler,
                                     final NetworkConnectionManager networkConnectionManager,
                                     final PlaybackConfig playbackConfig,
                                     final DecryptionContextFactory decryptionContextFactory,
                                     final RendererScheme rendererType,
                                     @Nonnull final AloysiusPlaybackReporterInterface playbackReporter,
                                     @Nonnull final AloysiusInteractionReporterInterface interactionReporter,
                                     @Nonnull final AloysiusPlayerHeuristicReporterInterface heuristicsReporter,
                                     @Nonnull final RendererSchemeController rendererSchemeController,
                                     @Nonnull final AloysiusMicroTraceReporter aloysiusMicroTraceReporter) {
        // Guava's checkNotNull returns its argument, so the check and the assignment are a single
        // step; a null queue throws NullPointerException with the message "actionQueue" before any
        // later field is set.
        mActionQueue = Preconditions.checkNotNull(actionQueue, "actionQueue");
        // These assignments from here through the renderer scheme perform no validation, so a
        // caller may pass null and a state will only fail later, when it uses the getter's result.
        mVideoRenderer = videoRenderer;
        mEventTransport = eventTransport;
        mDataForwarder = dataForwarder;
        mTimeline = timeline;
        mMediaProfiler = mediaProfiler;
        mNetworkConnectionManager = networkConnectionManager;
        mPlaybackConfig = playbackConfig;
        mContextFactory = decryptionContextFactory;
        mRendererScheme = rendererType;
        // The checks run in field order, so when several required arguments are null, the message
        // names the first one in this sequence.
        mPlaybackReporter = Preconditions.checkNotNull(playbackReporter, "playbackReporter");
        mInteractionReporter = Preconditions.checkNotNull(interactionReporter, "interactionReporter");
        mHeuristicsReporter = Preconditions.checkNotNull(heuristicsReporter, "heuristicsReporter");
        mRendererSchemeController = Preconditions.checkNotNull(rendererSchemeController, "rendererSchemeController");
        mAloysiusMicroTraceReporter = Preconditions.checkNotNull(aloysiusMicroTraceReporter, "aloysiusMicroTraceReporter");
    }

    public PlaybackEventTransport getEventTransport() {
        return mEventTransport;
    }
    
    @Nonnull
    public AloysiusPlaybackReporterInterface getPlaybackReporter() {
        return mPlaybackReporter;
    }

    /**
     * Returns the receiver built by the factory's public constructor, or whatever receiver the
     * package-level path supplied.
     */
    public RendererSampleReceiver getDataForwarder() {
        return mDataForwarder;
    }

    @Nonnull
    public PlaybackActionQueue getActionQueue() {
        return mActionQueue;
    }

    public VideoRenderer getRenderer() {
        return mVideoRenderer;
    }

    public MediaProfiler getProfiler() {
        return mMediaProfiler;
    }

    public VideoPlaybackTimeline getTimeline() {
        return mTimeline;
    }

    public NetworkConnectionManager getNetworkConnectionManager() {
        return mNetworkConnectionManager;
    }
    
    /**
     * This getter is annotated non-null, but the constructor stores the config without a check;
     * SeekingState's public constructor calls this getter three times to read its tick interval
     * and seek options.
     */
    @Nonnull
    public PlaybackConfig getConfig() {
        return mPlaybackConfig;
    }

    /**
     * Returns the factory passed as decryptionContextFactory; it may be null because the
     * constructor does not check it.
     */
    public DecryptionContextFactory getDecryptionContextFactory() {
        return mContextFactory;
    }

    public RendererScheme getRendererScheme() {
        return mRendererScheme;
    }

    @Nonnull
    public AloysiusInteractionReporterInterface getInteractionReporter() {
        return mInteractionReporter;
    }

    @Nonnull
    public AloysiusPlayerHeuristicReporterInterface getHeuristicsReporter() {
        return mHeuristicsReporter;
    }
    
    @Nonnull
    public RendererSchemeController getRendererSchemeController() {
        return mRendererSchemeController;
    }
    
    /**
     * Package-private and annotated non-null; the constructor's check on this argument supports
     * the annotation.
     */
    @Nonnull
    AloysiusMicroTraceReporter getAloysiusMicroTraceReporter() {
        return mAloysiusMicroTraceReporter;
    }
}
