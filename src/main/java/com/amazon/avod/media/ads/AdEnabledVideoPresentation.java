package com.amazon.avod.media.ads;

import com.amazon.avod.media.ads.internal.state.AdPlanUpdateListener;
import com.amazon.avod.media.playback.VideoPresentation;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface for the main player. Exposes functionalities related to displaying 
 * ads (e.g. getting an Ad Plan).
 */
public interface AdEnabledVideoPresentation extends VideoPresentation {
    /**
     * @return The ad plan associated with the current content
     */
    @Nonnull
    AdPlan getAdPlan();

    /**
     * Registers a {@link AdPlanUpdateListener} to be notified of AdPlan updates.
     *
     * @param adPlanListener listener for notification
     * @return {@code true} if listener was added successfully
     */
    boolean addAdPlanUpdateListener(@Nonnull final AdPlanUpdateListener adPlanListener);

    /**
     * Removes a previously registered {@link AdPlanUpdateListener}.
     *
     * @param adPlanListener listener to remove
     * @return {@code true} if the listener was successfully removed
     */
    boolean removeAdPlanUpdateListener(@Nonnull final AdPlanUpdateListener adPlanListener);

    /**
     * Registers a {@link AdEnabledVideoEventListener} to be notified of Ad events.
     *
     * @param adEventListener listener for notification
     * @return {@code true} if listener was added successfully
     */
    boolean addAdEventListener(@Nullable final AdEnabledVideoEventListener adEventListener);

    /**
     * Removes a previously registered {@link AdEnabledVideoEventListener}.
     *
     * @param adEventListener listener to remove
     * @return {@code true} if the listener was successfully removed
     */
    boolean removeAdEventListener(@Nonnull final AdEnabledVideoEventListener adEventListener);

    /**
     * Skips current ad clip being played.
     */
    void skipCurrentAdClip();
}
