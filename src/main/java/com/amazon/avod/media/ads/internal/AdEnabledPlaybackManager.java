package com.amazon.avod.media.ads.internal;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdEnabledVideoEventListener;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.ads.internal.state.AdPlanUpdateListener;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationEventListener;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.playback.player.actions.TimeCodePositionType;

import javax.annotation.Nonnull;

/**
 * A class that manages control of the pipeline. It uses a state machine to keep track of the current state.
 */
public interface AdEnabledPlaybackManager {
    /**
     * <p>initialize.</p>
     */
    void initialize();
    /**
     * <p>setPresentationEventListener.</p>
     *
     * @param presentation a {@link com.amazon.avod.media.playback.VideoPresentation} object.
     * @param listener a {@link com.amazon.avod.media.playback.VideoPresentationEventListener} object.
     */
    void setPresentationEventListener(VideoPresentation presentation, VideoPresentationEventListener listener);

    /**
     * <p>Setter for the field <code>renderingSettings</code>.</p>
     *
     * @param settings a {@link com.amazon.avod.media.playback.VideoRenderingSettings} object.
     */
    void setRenderingSettings(VideoRenderingSettings settings);

    /**
     * Updates the current rendering settings, keeping the previous settings to roll back to.
     *
     * @param newSettings the settings to be current
     * @param previousSettings the settings to be rolled back to, if requested.
     */
    void setRenderingSettings(@Nonnull VideoRenderingSettings newSettings,
                                     @Nonnull VideoRenderingSettings previousSettings);

    /**
     * <p>Add a listener to be notified of Ad events.</p>
     *
     * @param listener The listener to add.
     * @return whether the listener was successfully added.
     */
    boolean addAdEventListener(AdEnabledVideoEventListener listener);

    /**
     * <p>Remove a previously registered listener.</p>
     *
     * @param listener The listener to remove.
     * @return whether the listener was successfully removed.
     */
    boolean removeAdEventListener(AdEnabledVideoEventListener listener);

    /**
     * <p>Adds a listener that will be notified of changes to the current AdPlan.</p>
     *
     * @param listener The adPlanUpdateListener to be notified.
     * @return Whether the listener was added.
     */
    boolean addAdPlanUpdateListener(@Nonnull AdPlanUpdateListener listener);

    /**
     * <p>Remove a previously registered AdPlanUpdateListener.</p>
     *
     * @param listener The listener to remove.
     * @return whether the listener was successfully removed.
     */
    boolean removeAdPlanUpdateListener(@Nonnull AdPlanUpdateListener listener);

    /**
     * <p>launchPlayback.</p>
     *
     * Launch the playback manager. Do not call this
     * until you are ready for the user to enter the playback experience.
     */
    void launchPlayback();

    /**
     * <p>play.</p>
     */
    void play();

    /**
     * <p>pause.</p>
     */
    void pause();

    /**
     * <p>reset.</p>
     */
    void reset();

    /**
     * Shuts down AdEnabledPlaybackManager.
     *
     * @param canKeepAlive whether the service can keep itself alive in order to properly finish playback
     */
    void shutdown(boolean canKeepAlive);

    /**
     * <p>seekTo.</p>
     *
     * @param position a {@link com.amazon.avod.media.TimeSpan} object.
     */
    void seekTo(TimeSpan position);

    /**
     * <p>seekTo.</p>
     *
     * @param position a {@link com.amazon.avod.media.TimeSpan} object.
     * @param positionType a {@link com.amazon.avod.playback.player.actions.TimeCodePositionType} object.
     */
    void seekTo(@Nonnull final TimeSpan position, @Nonnull final TimeCodePositionType positionType);

    /**
     * Skips the playback of the currently playing ad.
     */
    void skipCurrentAdClip();

    /**
     * <p>Getter for the field <code>plan</code>.</p>
     *
     * @return a {@link com.amazon.avod.media.ads.AdPlan} object.
     */
    @Nonnull
    AdPlan getPlan();

    /**
     * <p>Getter for the state context.</p>
     *
     * @return The current state context.
     */
    @Nonnull
    AdPlaybackStateMachineContext getContext();

    /**
     * Replaces the current ad plan.
     *
     * @param adPlan
     *  The replacement {@link AdPlan}.
     */
    void updateAdPlan(@Nonnull final AdPlan adPlan);
}
