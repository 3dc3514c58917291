package com.amazon.avod.metrics.pmet.internal;

import com.amazon.avod.metrics.pmet.MetricSource;
import com.amazon.avod.perf.MetricPriority;
import com.amazon.avod.perf.MinervaEventData;
import com.amazon.avod.perf.SimpleCounterMetric;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * Provides a wrapper to regular metrics in order to impose validation on the metric type and value.
 */
public class ValidatedCounterMetric extends SimpleCounterMetric {

    /**
     * Source and priority live here, not in the superclass, and the copy constructor carries them
     * over.
     */
    private final MetricSource mSource;
    private final MetricPriority mPriority;

    /**
     * Constructs a {@link ValidatedCounterMetric} with default priority
     * @param type The expected counter type, which must be safeBased (i.e. a string contains concatenated values from a pre-defined set)
     * @param componentType The type of component that produced the metric
     * @param metricEvent Event for logging to minerva.
     */
    public ValidatedCounterMetric(@Nonnull final String type,
                                  @Nonnull final ImmutableList<String> values,
                                  @Nonnull final MetricSource componentType,
                                  final MinervaEventData metricEvent) {
        // This defaults to an increment of 1 and NORMAL priority.
        this(type, values, 1, componentType, MetricPriority.NORMAL, metricEvent);


    }

    /**
     * Constructs a {@link ValidatedCounterMetric}
     * @param type The expected counter type, which must be safeBased (i.e. a string contains concatenated values from a pre-defined set)
     * @param priority The priority of the metric.
     * @param componentType The type of component that produced the metric
     * @param metricEvent Event for logging to minerva.
     */
    public ValidatedCounterMetric(@Nonnull final String type,
                                  @Nonnull final ImmutableList<String> values,
                                  @Nonnull final MetricSource componentType,
                                  @Nonnull final MetricPriority priority,
                                  final MinervaEventData metricEvent) {
        this(type, values, 1, componentType, priority, metricEvent);
    }

    /**
     * Constructs a {@link ValidatedCounterMetric}
     * @param type The expected counter type, which must be safeBased (i.e. a string contains concatenated values from a pre-defined set)
     * @param value The increment value for the metric.
     * @param priority The priority of the metric.
     * @param componentType The type of component that produced the metric
     * @param metricEvent Event for logging to minerva.
     */
    public ValidatedCounterMetric(@Nonnull final String type,
                                  @Nonnull final ImmutableList<String> values,
                                  final long value,
                                  @Nonnull final MetricSource componentType,
                                  @Nonnull final MetricPriority priority,
                                  final MinervaEventData metricEvent) {
        // Arguments are evaluated before the superclass constructor runs, so a null name or values
        // list fails first. metricEvent is passed through unchecked.
        super(Preconditions.checkNotNull(type, "name"),
                Preconditions.checkNotNull(values, "values"),
                value,
                metricEvent);
        // getPriority is overridden to return mPriority, which stays null until the next line
        // runs. Superclass construction must not depend on it.
        mSource = Preconditions.checkNotNull(componentType, "source");
        mPriority = Preconditions.checkNotNull(priority, "priority");
    }

    /**
     * Constructs a copy of an existing {@link ValidatedCounterMetric} with a custom value.
     */
    public ValidatedCounterMetric(@Nonnull final ValidatedCounterMetric validatedCounterMetric, final long value) {
        // Everything is copied except the value, which is replaced. ValidatedCounterMetricBuilder
        // uses this to apply its increment.
        this(validatedCounterMetric.getName(),
                validatedCounterMetric.getTypeList(),
                value,
                validatedCounterMetric.getSource(),
                validatedCounterMetric.getPriority(),
                validatedCounterMetric.getMinervaEventData());
    }

    /** @return The {@link MetricSource} which was used to define this metric. */
    @Nonnull
    public MetricSource getSource() {
        return mSource;
    }

    /**
     * {@inheritDoc}
     *
     * @return The metric priority assigned to the metric.
     */
    @Nonnull
    @Override
    public MetricPriority getPriority() {
        // This overrides the superclass priority with the one given at construction, or NORMAL by
        // default.
        return mPriority;
    }
}
