package com.amazon.avod.pmet;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;

/**
 * Metrics to emit when slate is enabled.
 */
public enum SlateMetric implements MetricParameter {
    /**
     * Metric to emit when slate is shown on the screen.
     */
    SLATE_SHOW,
    /**
     * Metric to emit when slate is hidden.
     */
    SLATE_HIDE,
    /**
     * Metric to indicate the slate duration.
     */
    SLATE_DURATION,
    /**
     * Metric to indicate that the slate could not be loaded onto the screen.
     */
    SLATE_LOAD_ERROR;

    @Nonnull
    @Override
    public String toReportableString() {
        // The reported string is the constant name, so renaming a constant changes the emitted
        // metric name.
        return name();
    }
}
