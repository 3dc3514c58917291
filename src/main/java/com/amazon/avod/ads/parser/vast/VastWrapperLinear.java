/*
 * Holds the linear part of a wrapper creative: its icons, tracking events and video clicks.
 * Nothing is checked, so any of the three may be null, and the getters return them as stored.
 */
package com.amazon.avod.ads.parser.vast;

import java.util.List;

import javax.annotation.Nullable;

public class VastWrapperLinear {
    
    private final List<VastIcon> mIcons;
    private final List<VastTracking> mTrackingEvents;
    private final VastVideoClicks mVideoClicks;

    public VastWrapperLinear(
            final @Nullable List<VastIcon> icons,
            final @Nullable List<VastTracking> trackingEvents,
            final @Nullable VastVideoClicks videoClicks)
    {
        mIcons = icons;
        mTrackingEvents = trackingEvents;
        mVideoClicks = videoClicks;
    }

    public @Nullable List<VastIcon> getIcons() {
        return mIcons;
    }
    
    public @Nullable List<VastTracking> getTrackingEvents() {
        return mTrackingEvents;
    }
    
    public @Nullable VastVideoClicks getVideoClicks() {
        return mVideoClicks;
    }

}
