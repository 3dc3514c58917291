package com.amazon.avod.perf;

import javax.annotation.Nonnegative;

/**
 * <p>Implements the interface for a counter metric.</p>
 * 
 * A counter metric is a metric that simply increments a shared counter based on
 * the order in which markers are fired.
 * 
 */
public interface CounterMetric extends Metric {

    /**
     * Object returned to specify the type of metric.
     */
    String DEFAULT_TYPE = "Counter";
    
    /**
     * If the counter is set to increment by any other value than the default
     * the increment value is returned, other wise the default increment {@code 1L}
     * is returned.
     * 
     * @return value for the counter to increment by.
     */
    @Nonnegative long getIncrementValue();
}
