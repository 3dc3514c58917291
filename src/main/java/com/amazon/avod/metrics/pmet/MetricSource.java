package com.amazon.avod.metrics.pmet;

import javax.annotation.Nonnull;

/**
 * Interface which ensures some type-safe category can be shown as a component to a metric.
 */
public interface MetricSource {
    /** @return a String which can be reported to identify the metric being measured. */
    @Nonnull
    String name();
}
