package com.amazon.avod.playback.event;

import com.amazon.avod.media.ads.AdPlan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * This event is sent to publish the Ad Plan when it's successfully fetched.
 */
public class AdPlanFetchedEvent {

    private final AdPlan mAdPlan;

    public AdPlanFetchedEvent(@Nonnull final AdPlan adPlan) {
        // Rejects null with a NullPointerException naming "adPlan", so getAdPlan never returns
        // null.
        mAdPlan = Preconditions.checkNotNull(adPlan, "adPlan");
    }

    public AdPlan getAdPlan() {
        return mAdPlan;
    }
}
