/*
 * An ad plan with no ads: no breaks, zero duration, no pause behavior, and every feature flag
 * false. One shared instance serves every case, since it holds no state.
 */
package com.amazon.avod.media.ads.internal;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdPlan;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EmptyAdPlan implements AdPlan {
    /**
     * The constructor is private, so this is the only instance.
     */
    public static final EmptyAdPlan INSTANCE = new EmptyAdPlan();

    private EmptyAdPlan() {}


    @Override
    @Nonnull
    public List<AdBreak> getBreaks() {
        return Collections.emptyList();
    }

    @Override
    @Nonnull
    public TimeSpan getDuration() {
        return TimeSpan.ZERO;
    }

    @Override
    @Nullable
    public String getPauseBehavior() {
        return null;
    }

    @Override
    public boolean showCountdownTimer() {
        return false;
    }

    @Override
    public boolean isDraper() {
        return false;
    }

    @Override
    public boolean hasPlayableAds() {
        // False here, even though no ad content is present.
        return false;
    }

    @Override
    public boolean isAdPlanContainsIva() {
        return false;
    }
}
