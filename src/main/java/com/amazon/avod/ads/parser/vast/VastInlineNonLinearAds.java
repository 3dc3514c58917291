package com.amazon.avod.ads.parser.vast;

import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Class to hold Vast Inline Non-linear Ads (collection of {@code VastInlineNonLinear}). Instances
 * of this class are immutable.
 */
public class VastInlineNonLinearAds implements VastNonLinearAds {
    private final List<VastTracking> mTrackingEvents;
    private final List<VastInlineNonLinear> mNonLinear;

    /**
     * Constructs a VastInlineNonLinearAds. The {@code nonLinear} parameter is required (must not be
     * {@code null}) but the {@code trackingEvents} param is optional (can be {@code null}).
     * 
     * @param trackingEvents can be {@code null}
     * @param nonLinear must not be {@code null}
     */
    public VastInlineNonLinearAds(@Nullable final List<VastTracking> trackingEvents, @Nonnull final List<VastInlineNonLinear> nonLinear) {
        // The tracking list may be null, but the non-linear list must not be.
        mTrackingEvents = trackingEvents;
        // A null list throws NullPointerException with the message "nonLinear". An empty list is
        // accepted.
        mNonLinear = Preconditions.checkNotNull(nonLinear, "nonLinear");
    }

    @Override
    @Nullable
    public List<VastTracking> getTrackingEvents() {
        return mTrackingEvents;
    }

    /**
     * Never null, but it may be empty.
     */
    @Override
    @Nonnull
    public List<VastInlineNonLinear> getNonLinearAds() {
        return mNonLinear;
    }
}
