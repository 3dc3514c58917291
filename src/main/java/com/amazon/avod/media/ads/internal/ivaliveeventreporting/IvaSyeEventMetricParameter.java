/*
 * Parameter values for IVA SYE counter metrics, each reported as its own constant name, such as
 * METADATA_RECEIVED.
 */
package com.amazon.avod.media.ads.internal.ivaliveeventreporting;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;

/**
 * MetricParameter for IVA SYE events
 *
 */
public enum IvaSyeEventMetricParameter implements MetricParameter {
    AD_START_RECEIVED,
    METADATA_RECEIVED;

    @Nonnull
    @Override
    public String toReportableString() {
        return name();
    }
}
