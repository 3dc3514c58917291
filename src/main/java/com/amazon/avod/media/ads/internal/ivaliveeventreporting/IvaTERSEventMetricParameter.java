/*
 * Single parameter value marking that an IVA tracking URL was called, reported as its constant
 * name TRACKING_URL_CALLED.
 */
package com.amazon.avod.media.ads.internal.ivaliveeventreporting;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;

/**
 * MetricParameter used for IvaLiveEventMetrics.TERS
 *
 */
public enum IvaTERSEventMetricParameter implements MetricParameter {
    TRACKING_URL_CALLED;

    @Nonnull
    @Override
    public String toReportableString() {
        return name();
    }
}
