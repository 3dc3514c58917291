/*
 * Value holder that pairs a list of VastTracking events with a list of VastWrapperNonLinear
 * entries and returns them through the VastNonLinearAds getters. Both lists are kept as passed,
 * with no copy or null check, so callers must handle null from either getter.
 */
package com.amazon.avod.ads.parser.vast;

import java.util.List;

import javax.annotation.Nullable;

public class VastWrapperNonLinearAds implements VastNonLinearAds {

    private final List<VastTracking> mTrackingEvents;
    private final List<VastWrapperNonLinear> mNonLinear;

    public VastWrapperNonLinearAds(@Nullable final List<VastTracking> trackingEvents,
        @Nullable List<VastWrapperNonLinear> nonLinear) {
        mTrackingEvents = trackingEvents;
        mNonLinear = nonLinear;
    }

    @Override
    @Nullable
    public List<VastTracking> getTrackingEvents() {
        return mTrackingEvents;
    }

    @Override
    @Nullable
    public List<VastWrapperNonLinear> getNonLinearAds() {
        return mNonLinear;
    }
}
