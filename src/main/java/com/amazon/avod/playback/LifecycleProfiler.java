package com.amazon.avod.playback;

import com.amazon.avod.pmet.ContentTypePivot;
import com.amazon.avod.pmet.LifecycleProfilerMetrics;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Interface for profiling various lifecycle stages of a play request.
 */
public interface LifecycleProfiler {

    /**
     * Starts a new Timer for given {@link LifecycleProfilerMetrics} if we are not already tracking
     * the same metric. Such cases are ignored and a warning message is logged.
     */
    void start(@Nonnull LifecycleProfilerMetrics metricName);

    /**
     * Stops the timer started earlier for the given {@link LifecycleProfilerMetrics}. If we do not have
     * any such running timers, no action is taken and a warning message is logged.
     */
    void end(@Nonnull LifecycleProfilerMetrics metricName);

    /**
     * Reports time for all the running / stopped timers to given {@link LifecycleProfilerReporter} list
     */
    void reportMetric(@Nonnull List<LifecycleProfilerReporter> reporters, @Nonnull ContentTypePivot type);

    /**
     * Clears the timer map
     */
    void resetTimer();

}
