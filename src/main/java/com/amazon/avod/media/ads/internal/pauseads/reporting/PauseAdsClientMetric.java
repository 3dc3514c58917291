package com.amazon.avod.media.ads.internal.pauseads.reporting;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;

/**
 * Value parameters for the PauseAds:ClientMetric counter (PauseAdsMetrics.CLIENT_METRIC). Each
 * constant is reported as its own value.
 */
public enum PauseAdsClientMetric implements MetricParameter {
    CANCELED_BEFORE_SHOWN,

    REGOLITH_EMPTY_PAUSE_ADS,

    REGOLITH_SUCCESSFUL_BID,

    PAUSE_ADS_DISPLAYED,

    /**
     * Records whether or not more than one impression URL was received.
     */
    PAUSE_ADS_MULTIPLE_IMPRESSION_URLS,

    IPA_ATC_DISPLAYED,

    IPA_ATC_DISPLAYED_WITH_PRICING_INFO,

    IPA_ATC_DISPLAYED_WITHOUT_PRICING_INFO,

    IPA_LEARN_MORE_INVOKED,

    IPA_ATC_INVOKED,

    IPA_ATC_INVOKED_WITH_PRICING_INFO,

    IPA_ATC_INVOKED_WITHOUT_PRICING_INFO,

    /**
     * Time in millisecond of how long the paused ad displays
     */
    DISPLAY_TIME,

    /**
     * Whether or not we successfully got impression + image URLs from the ad server
     */
    SERVICE_AVAILABILITY,
    /**
     * Whether or not we successfully downloaded the image
     */
    IMAGE_AVAILABILITY,
    /**
     * Whether or not pinging the impression URL succeeded
     */
    IMPRESSION_AVAILABILITY,

    SURFACE_X_PAUSE_ADS_DISPLAYED,

    SURFACE_X_PAUSE_ADS_DISPLAYED_WITH_ATC,

    SURFACE_X_PAUSE_ADS_TEMPLATE_FALLBACK,

    SURFACE_X_PAUSE_ADS_DISPLAYED_WITH_ATC_AND_PRICING,

    SURFACE_X_PAUSE_ADS_DISPLAYED_WITH_ATC_AND_NO_PRICING,

    SURFACE_X_PAUSE_ADS_INVOKED,

    SURFACE_X_PAUSE_ADS_INVOKED_WITH_PRICING_INFO,

    SURFACE_X_PAUSE_ADS_INVOKED_WITHOUT_PRICING_INFO,

    SURFACE_X_PAUSE_ADS_FETCH_FAILURE,

    SURFACE_X_PAUSE_ADS_FETCH_SUCCESS,

    SURFACE_X_PAUSE_ADS_CACHE_HIT,

    SURFACE_X_PAUSE_ADS_CACHE_MISS;

    @Nonnull
    @Override
    public String toReportableString() {
        // The constant name is the reported string, so renaming a constant changes what gets
        // emitted. IMPRESSION_AVAILABILITY is sent with increment 1 on success and 0 on failure.
        return name();
    }
}
