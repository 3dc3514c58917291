package com.amazon.avod.perf.internal;

import android.content.Context;

import com.amazon.avod.perf.CounterMetric;
import com.amazon.avod.perf.CustomMetricEvent;
import com.amazon.avod.perf.Extra;
import com.amazon.avod.perf.Marker;
import com.amazon.avod.perf.TimerMetric;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implementers of this interface will be notified about various events in the profiler.
 */
public interface ProfilerListener {

    /**
     * Method called by profiler when it starts.
     */
    void onProfilerStart();

    /**
     * Method called by profiler to notify that it stopped.
     *
     * @param context The Android application context, if available
     */
    void onProfilerStop(@Nullable final Context context);

    /**
     * Method called by profiler to notify that it collected new data about execution of an
     * event represented by the {@link TimerMetric} object.
     *
     * @param timerMetric the metric itself
     */
    void onTimerMetric(final TimerMetric timerMetric);

    /**
     * Method called by profiler to notify that it collected a new data point for metric
     * represented by {@link CounterMetric} object
     *
     * @param counterMetric the counter metric
     */
    void onCounterMetric(final CounterMetric counterMetric);

    /**
     * Method called by profiler to notify a new trace has begun.
     *
     * @param trace the trace
     */
    void onTraceBegin(final Trace trace);

    /**
     * Method called by profiler to notify a trace has ended.
     *
     * @param trace the trace
     */
    void onTraceEnd(final Trace trace);

    /**
     * Method called by profiler to notify a new {@link CustomMetricEvent} has occurred.
     *
     * @param metricEvent the metric event
     */
    void onCustomMetricEvent(@Nonnull final CustomMetricEvent metricEvent);

    /**
     * Method called by profiler to notify a marker has been reported.
     *
     * @param marker the marker
     * @param extra extra information attached to the marker
     */
    void onMarker(final Marker marker, Extra extra);

}
