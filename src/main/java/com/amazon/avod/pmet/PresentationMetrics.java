/*
 * Two metric parameters whose reportable string is their constant name, so DAG reports as "DAG".
 */
package com.amazon.avod.pmet;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;

public enum PresentationMetrics implements MetricParameter {
    DAG,
    PLSM;

    @Nonnull
    @Override
    public String toReportableString() {
        return name();
    }
}
