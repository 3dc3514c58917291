package com.amazon.avod.perf;

/**
 * Represents the relative priority of a given metric.
 *
 * Most metrics are {@link MetricPriority#NORMAL}, but there are special values which can be
 * elevated to {@link MetricPriority#HIGH}.
 */
public enum MetricPriority {
    /**
     * Indicates that a metric is of higher-priority than the normal range.
     */
    HIGH,

    /**
     * Indicates that a metric is of normal priority.
     */
    NORMAL;
}
