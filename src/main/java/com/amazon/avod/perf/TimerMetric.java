package com.amazon.avod.perf;

import javax.annotation.Nonnegative;

/**
 * A metric that records how long an event took and when it started.
 */
public interface TimerMetric extends Metric {
    /**
     * @return the start of the timed event in milliseconds, or a negative value when the metric
     *         carries no start time
     */
    long getStartTimeMillis();

    /**
     * @return the duration of the timed event in milliseconds
     */
    @Nonnegative long getDurationMillis();
}
