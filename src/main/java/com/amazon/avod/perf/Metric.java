package com.amazon.avod.perf;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * A Metric records an event. Each metric has a name and a type.
 */
public interface Metric {
    /**
     * Determine a relative priority for the given metric.
     */
    default @Nonnull MetricPriority getPriority() {
        // Most metrics keep this default; an implementation overrides it to return HIGH when it
        // should be elevated.
        return MetricPriority.NORMAL;
    }

    /**
     * Get the event data associated with this metric.
     */
    @Nonnull MinervaEventData getMinervaEventData();

    /**
     * Get the name of this metric.
     */
    @Nonnull String getName();

    /**
     * Get the metric types for aggregation.
     */
    @Nonnull ImmutableList<String> getTypeList();
}
