package com.amazon.avod.media.ads.internal.pauseads.reporting;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;

/**
 * Enum used to configure the pause ads status metric.
 */
public enum PauseAdsStatusMetric implements MetricParameter {

    /**
     * Reported as the constant name under PauseAds:Status, so renames change the emitted value.
     */
    NEVER_INITIALIZED,

    DEINITIALIZED,

    INITIALIZED,

    LOADED;

    @Nonnull
    @Override
    public String toReportableString() {
        return name();
    }
}
