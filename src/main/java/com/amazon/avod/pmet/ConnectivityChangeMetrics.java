/*
 * Two metric parameters for network connect and disconnect events, each reported under its own
 * constant name.
 */
package com.amazon.avod.pmet;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;

/**
 * Network connectivity change metrics
 */
public enum ConnectivityChangeMetrics implements MetricParameter {

    CONNECTED_TO_NETWORK,
    DISCONNECTED_FROM_NETWORK,
    ;

    @Nonnull
    @Override
    public String toReportableString() {
        return name();
    }
}
