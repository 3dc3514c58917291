package com.amazon.avod.playback;

import com.amazon.avod.pmet.ContentTypePivot;
import com.amazon.avod.pmet.LifecycleProfilerMetrics;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * With LifecycleProfilerImpl, metrics that were never started are absent from the map rather than
 * mapped to null.
 */
public interface LifecycleProfilerReporter {

    /**
     * Report lifecycle profiler timer metrics
     * @param timerMetrics Map of LifecycleProfilerMetrics object to the associated time span for the event.
     * A null time span indicates the event is not yet completed. Note, the time span is milliseconds.
     */
    void reportMetric(@Nonnull Map<LifecycleProfilerMetrics, Long> timerMetrics,
                      @Nonnull ContentTypePivot type);

}
