package com.amazon.avod.metrics.pmet;

import com.amazon.avod.metrics.pmet.internal.ValidatedCounterMetric;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * This base interface provides a validating wrapper for metrics. It requires metric authors to
 * define all possible metrics at compile time.
 */
public interface EnumeratedCounterMetricTemplate {
    /** A list holding only the generic "Counter" base name. */
    ImmutableList<String> COUNTER_ONLY = ImmutableList.of("Counter");

    /**
     * Formats a {@link ValidatedCounterMetric} according to the given parameters.
     *
     * @return A {@link ValidatedCounterMetric} object which can be reported.
     */
    @Nonnull
    default ValidatedCounterMetric format(@Nonnull final ImmutableList<MetricParameter> metricParameters,
                                          @Nonnull final ImmutableList<ImmutableList<MetricParameter>> valueParameters,
                                          final long incrementValue) {
        // The increment value is ignored by default and the metric is built with the two-argument
        // form. Implementers that need the increment must override this method.
        return format(metricParameters, valueParameters);
    }

    /**
     * This is the only abstract method. The name parameters fill the name template, and each inner
     * value list binds by position to one value base.
     */
    ValidatedCounterMetric format(final ImmutableList<MetricParameter> metricParameters,
                                  final ImmutableList<ImmutableList<MetricParameter>> valueParameters);
}
