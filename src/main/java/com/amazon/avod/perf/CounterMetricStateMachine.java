package com.amazon.avod.perf;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * CounterMetricStateMachine is a counter metric that evaluates its {@link Conditional} on every
 * marker and increments its count by the increment value each time the conditional finishes.
 */
public abstract class CounterMetricStateMachine implements MarkerMetric, CounterMetric {
    /**
     * Object returned to specify the type of metric.
     */
    private static final String METRIC_TYPE = "Counter";
    
    /**
     * Unique name of the counter metric, {@link Metric#getName()}.
     */
    private final String mMetricName;

    /**
     * Conditional to track before incrementing the counter.
     */
    private final Conditional mConditional;

    /**
     * {@code Long} used to increment the counter when the conditional finishes.
     */
    private final long mIncrementValue;

    /**
     * Represents the current count of the metric.
     */
    private long mCount;

    /** 
     * Default increment value when incrementing the counter metric.
     */
    private static final long DEFAULT_INCREMENT = 1L;

    /**
     * Constructor for creating a metric who has a constrained unique key.
     *
     * @param metricName - A {@code String} representing the metric name.
     *               
     * @param conditional - A {@code Conditional} for tracking the state of the markers                 
     */
    public CounterMetricStateMachine(@Nonnull final String metricName, @Nonnull final Conditional conditional) {
        this(metricName, conditional, DEFAULT_INCREMENT);
    }

    /**
     * Constructor for creating a metric who has a constrained unique key with any
     * increment value that should be tracked.
     *
     * @param metricName - A {@code String} representing the metric name.
     *               
     * @param conditional - A {@code Conditional} for tracking the state of the markers   
     *                    
     * @param incrementValue - A {@code long} for tracking the value to increment the primary counter.
     */
    public CounterMetricStateMachine(@Nonnull final String metricName, 
                                     @Nonnull final Conditional conditional,
                                     final long incrementValue) {
        Preconditions.checkNotNull(metricName, "name");
        // Rejects only names that contain both a comma and a space; a name with just one of them
        // is accepted.
        Preconditions.checkState(!(metricName.contains(",") && metricName.contains(" ")), "metric names can not contain commas or spaces");

        mMetricName = metricName;
        mConditional = Preconditions.checkNotNull(conditional, "conditional");
        mIncrementValue = incrementValue;
        mCount = 0;
    }
    
    @Override
    public long getIncrementValue() {
        return mIncrementValue;
    }

    @Override
    public boolean onMarker() {
        // Evaluated on every marker, and only FINISHED adds to the count; three finishes with an
        // increment of 5 give 15.
        switch(mConditional.evaluate()) {
            case FINISHED:
                mCount += mIncrementValue;
                // Returns true only when this marker incremented the count.
                return true;
            default:
                return false;
        }
    }

    @Override
    public void reset() {
        // Clears the count and the conditional's state together, so counting starts from scratch.
        mCount = 0;
        mConditional.reset();
    }

    @Override
    public @Nonnull String getName() {
        return mMetricName;
    }
    
    @Override
    public @Nonnull ImmutableList<String> getTypeList() {
        // A single type, equal to CounterMetric.DEFAULT_TYPE.
        return ImmutableList.of(METRIC_TYPE);
    }
    
    @Override
    public @Nonnull MetricPriority getPriority() {
        return MetricPriority.NORMAL;
    }

    @Override
    public String toString() {
        // Locale.US keeps the text the same whatever the device locale.
        return String.format(Locale.US, "Metric[name=%s, type=%s, count=%s]", 
                mMetricName, 
                METRIC_TYPE, 
                mCount);
    }
}
