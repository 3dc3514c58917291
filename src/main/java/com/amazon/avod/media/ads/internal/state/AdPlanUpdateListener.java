package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.media.ads.AdPlan;

import javax.annotation.Nonnull;

/** 
 * Notified when the ad plan or the timeline is updated.
 */
public interface AdPlanUpdateListener {
    
    /**
     * Receives the whole updated plan.
     */
    void onPlanUpdated(@Nonnull final AdPlan adPlan);
    
    /**
     * Carries no data, so listeners must read the new timeline themselves.
     */
    void onTimelineUpdated();
}
