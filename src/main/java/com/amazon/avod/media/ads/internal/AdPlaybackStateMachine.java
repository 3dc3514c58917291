package com.amazon.avod.media.ads.internal;

import com.amazon.avod.fsm.BlockingStateMachine;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdEnabledVideoEventListener;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.ads.internal.state.AdPlanUpdateListener;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationEventListener;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.state.PlayerStateType;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.player.actions.TimeCodePositionType;

import javax.annotation.Nonnull;

/**
 * {@link AdEnabledPlaybackManager} implemented as a {@link BlockingStateMachine}. Serves as the public interface
 * for ad-enabled-playback.
 */
public abstract class AdPlaybackStateMachine extends
        BlockingStateMachine<PlayerStateType, PlayerTriggerType>
        implements VideoPresentationEventListener, AdEnabledPlaybackManager {

    /**
     * Construct an {@link AdPlaybackStateMachine} to manage ad enabled playback.
     *
     * @param name name for this {@link AdPlaybackStateMachine}.
     */
    public AdPlaybackStateMachine(@Nonnull final String name) {
        // The name is passed straight to BlockingStateMachine, which receives no other constructor
        // arguments from here.
        super(name);
    }

    @Override
    public abstract boolean addAdEventListener(AdEnabledVideoEventListener listener);

    @Override
    public abstract boolean removeAdEventListener(AdEnabledVideoEventListener listener);

    @Override
    public abstract boolean addAdPlanUpdateListener(@Nonnull final AdPlanUpdateListener listener);

    @Override
    public abstract boolean removeAdPlanUpdateListener(@Nonnull final AdPlanUpdateListener listener);

    /**
     * Sets whether cyclic reporting should be paused or not.
     */
    public abstract void setCyclicReportingPaused(final boolean paused);

    /**
     * Sets the {@link VideoPresentationEventListener} for events of the given {@link VideoPresentation}.
     */
    @Override
    public abstract void setPresentationEventListener(
            VideoPresentation presentation,
            VideoPresentationEventListener presentationEventListener);

    /**
     * Initialize the {@link AdPlaybackStateMachine} to begin in the appropriate state for the given {@link AdPlan}.
     */
    @Override
    public abstract void initialize();

    /**
     * Launch playback. The {@link AdPlaybackStateMachine} must be in a ready state via a prior call to
     * {@link #initialize()}.
     */
    @Override
    public abstract void launchPlayback();

    @Override
    public abstract void play();

    @Override
    public abstract void pause();

    /**
     * Seeks or skips to the specified time, possibly forward or backward in the timeline.
     *
     * @param position a time point in the timeline.
     */
    @Override
    public abstract void seekTo(final TimeSpan position);

    /**
     * Seeks to the specified time, possibly forward or backward in the timeline.
     *
     * @param position a time point in the timeline.
     * @param timeCodePositionType whether the time is relative to the start of the stream or the asset.
     */
    @Override
    public abstract void seekTo(
            final @Nonnull TimeSpan position, final @Nonnull TimeCodePositionType timeCodePositionType);

    /**
     * The flag decides whether the caller waits for shutdown to finish or returns right after
     * starting it.
     */
    @Override
    public abstract void shutdown(final boolean waitForShutdownToComplete);

    /**
     * Unlike the other overrides this has a concrete, empty body, so subclasses are not forced to
     * implement it and calling it on one that does not override it does nothing.
     */
    @Override
    public void reset() {}

    @Override
    public abstract void updateAdPlan(@Nonnull final AdPlan plan);

    @Override
    public abstract @Nonnull AdPlan getPlan();

    /**
     * Returns the {@link PlaybackEventReporter} used to emit events from the player.
     */
    @Deprecated
    public abstract @Nonnull PlaybackEventReporter getPrimaryPlayerEventReporter();

    /**
     * Skip to the next video clip, whether it is an ad clip or the primary content.
     */
    @Override
    public abstract void skipCurrentAdClip();

    @Override
    public abstract void onStarted(@Nonnull VideoPresentation presentation, @Nonnull final PlaybackDataSource dataSource);

    @Override
    public abstract void onPrepared(VideoPresentation presentation, final PlaybackDataSource dataSource);

    @Override
    public abstract void onCompletion(VideoPresentation presentation);

    @Override
    public abstract void onError(VideoPresentation presentation, final MediaErrorCode e);

    @Override
    public abstract void setRenderingSettings(
            final VideoRenderingSettings renderingSettings,
            final VideoRenderingSettings backBufferedRenderingSettings);

    /**
     * The single-argument overload carries no back-buffered settings.
     */
    @Override
    public abstract void setRenderingSettings(final VideoRenderingSettings renderingSettings);

    /**
     * Set the {@link VideoRenderingSettings} for the primary player.
     */
    @Deprecated
    public abstract void setRenderingSettingsOnPrimaryPlayer(@Nonnull final VideoRenderingSettings renderingSettings);
}
