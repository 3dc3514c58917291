package com.amazon.avod.media.ads.internal.pauseads.reporting;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;

/**
 * Enum used to track pause ads tracking URL events.
 */
public enum PauseAdsTrackingEventMetricParameter implements MetricParameter
{

    /**
     * Reported under PauseAds:TERS each time a tracking URL request completes without an
     * exception.
     */
    TRACKING_URL_CALLED;

    @Nonnull
    @Override
    public String toReportableString() {
        return name();
    }
}
