package com.amazon.avod.metrics.pmet;

import com.amazon.avod.metrics.pmet.internal.ValidatedCounterMetric;
import com.amazon.avod.perf.Profiler;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * Provides a builder for a {@link ValidatedCounterMetric}.
 */
public class ValidatedCounterMetricBuilder {

    /**
     * True matches templates from MetricValueTemplates.defaultBuilder, whose first base is
     * "Counter" with no parameters.
     */
    private static final boolean USES_GENERIC_COUNTER_VALUE = true;

    private final EnumeratedCounterMetricTemplate mTemplate;
    private final ImmutableList.Builder<MetricParameter> mNameParameters;
    private final ImmutableList.Builder<ImmutableList<MetricParameter>> mValueParameters;
    /**
     * Each report counts once unless setIncrementValue changes this.
     */
    private long mIncrementValue = 1;

    /**
     * Instantiates a builder given an already created {@link EnumeratedCounterMetricTemplate}.
     *
     * @param template The {@link EnumeratedCounterMetricTemplate} to format this metric against.
     * @param usesGenericCounterValue Flag for adding an empty parameter list for the generic "Counter" value.
     */
    public ValidatedCounterMetricBuilder(@Nonnull final EnumeratedCounterMetricTemplate template,
                                         final boolean usesGenericCounterValue) {
        mTemplate = Preconditions.checkNotNull(template, "template");
        mNameParameters = ImmutableList.builder();
        mValueParameters = ImmutableList.builder();
        // This empty list is added first so it binds to the "Counter" base at index 0, and later
        // value lists line up with the following bases. Pass false only for templates without that
        // leading base, such as those from emptyBuilder.
        if (usesGenericCounterValue) {
            addListValueParameter(ImmutableList.of());
        }
    }

    /**
     * Instantiates a builder given an already created {@link EnumeratedCounterMetricTemplate}, which defaults to
     * adding an empty parameter list for the generic "Counter" value.
     *
     * @param template The {@link EnumeratedCounterMetricTemplate} to format this metric against.
     */
    public ValidatedCounterMetricBuilder(@Nonnull final EnumeratedCounterMetricTemplate template) {
        this(template, USES_GENERIC_COUNTER_VALUE);
    }

    /**
     * Add a parameter to include in the name of the metric.
     *
     * @return The builder for chaining.
     */
    public ValidatedCounterMetricBuilder addNameParameter(@Nonnull final MetricParameter parameter) {
        mNameParameters.add(Preconditions.checkNotNull(parameter, "nameParameter"));
        return this;
    }

    /**
     * Add parameters to include in the name of the metric.
     *
     * @return The builder for chaining.
     */
    public ValidatedCounterMetricBuilder addNameParameters(@Nonnull final Collection<MetricParameter> parameters) {
        mNameParameters.addAll(Preconditions.checkNotNull(parameters, "nameParameters"));
        return this;
    }

    /**
     * Appends a single {@link MetricParameter} to a new list used for value parameterization.
     *
     * @return The builder for chaining.
     */
    public ValidatedCounterMetricBuilder addValueParameter(@Nonnull final MetricParameter parameter) {
        // The parameter gets its own list, so it binds to the next unfilled base in order.
        return addListValueParameter(ImmutableList.of(parameter));
    }

    /**
     * Appends each {@link MetricParameter} to individual lists used for value parameterization.
     *
     * @return The builder for chaining.
     */
    public ValidatedCounterMetricBuilder addValueParameters(@Nonnull final Collection<MetricParameter> parameters) {
        // For example, [a, b] becomes [[a], [b]], filling two consecutive bases. The collection's
        // iteration order must match the template's base order.
        for (final MetricParameter parameter : Preconditions.checkNotNull(parameters)) {
            addValueParameter(parameter);
        }
        return this;
    }

    /**
     * Adds a single list of parameters for value parameterization.
     *
     * @return The builder for chaining.
     */
    public ValidatedCounterMetricBuilder addListValueParameter(@Nonnull final ImmutableList<MetricParameter> parameters) {
        // An empty list is accepted and fills a base that takes no parameters.
        mValueParameters.add(Preconditions.checkNotNull(parameters));
        return this;
    }

    /**
     * Add multiple parameters for value parameterization.
     *
     * @return The builder for chaining.
     */
    public ValidatedCounterMetricBuilder addListValueParameters(@Nonnull final Collection<ImmutableList<MetricParameter>> parameterLists) {
        for (final ImmutableList<MetricParameter> parameters :
                Preconditions.checkNotNull(parameterLists, "listValueParameters")) {
            addListValueParameter(parameters);
        }
        return this;
    }

    /**
     * Set the increment value for the metric.
     *
     * @return The builder for chaining.
     */
    public ValidatedCounterMetricBuilder setIncrementValue(final long incrementValue) {
        // No range check is made, so zero and negative values are passed through.
        mIncrementValue = incrementValue;
        return this;
    }

    /**
     * Report the builder as a {@link ValidatedCounterMetric}.
     */
    public void report() {
        // A fresh metric is built on each call, so calling this twice reports twice.
        Profiler.reportCounterFromValidatedCounterMetric(toCounter());
    }

    /**
     * Convert the builder to a {@link ValidatedCounterMetric}.
     */
    public ValidatedCounterMetric toCounter() {
        // The increment is applied by copying the formatted metric with mIncrementValue, so
        // templates that ignore format's increment argument still report the right value. The
        // builders can be built repeatedly.
        return new ValidatedCounterMetric(
                mTemplate.format(mNameParameters.build(), mValueParameters.build()),
                mIncrementValue);
    }
}
