package com.amazon.avod.metrics.pmet;

import javax.annotation.Nonnull;

/**
 * Interface which ensures a type-safe enumerated list of values can be passed as a parameter to a
 * metric.
 */
public interface MetricParameter {
    /** @return a String value the parameter holds, for use when reporting. */
    @Nonnull
    String toReportableString();
}
