package com.amazon.avod.media.ads;

import com.amazon.avod.media.TimeSpan;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The interface defines a container for an ad plan.
 */
public interface AdPlan {

    /**
     * @return Duration of the ad plan.
     */
    @Nonnull
    TimeSpan getDuration();

    /**
     * @return a list of {@link AdBreak} objects.
     */
    @Nonnull
    List<AdBreak> getBreaks();

    /**
     * @return true if the ad plan contains at least one ad break that is playable.
     */
    boolean hasPlayableAds();

    /**
     * @return true if the countdown timer should be shown.
     */
    boolean showCountdownTimer();

    /**
     * @return true if title has draper ad
     */
    boolean isDraper();

    /**
     * @return true if title has ivaAd
     */
    boolean isAdPlanContainsIva();

    /**
     * @return the expected client pause behavior during ad breaks, null if unspecified.
     */
    @Nullable
    String getPauseBehavior();
}
