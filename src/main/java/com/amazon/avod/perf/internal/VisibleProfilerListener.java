/*
 * Implements every profiler callback with an empty body, so passing one to the profiler has no
 * effect. Since the class is public and not final, a subclass can override just the callbacks it
 * needs.
 */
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
 * A standard profiler listener that does nothing.
 */
public class VisibleProfilerListener implements ProfilerListener {

    @Override
    public void onProfilerStart() {

    }

    /**
     * The context may be null; a subclass that overrides this must handle that case itself.
     */
    @Override
    public void onProfilerStop(@Nullable final Context context) {

    }

    @Override
    public void onTimerMetric(final TimerMetric timerMetric) {

    }

    @Override
    public void onCounterMetric(final CounterMetric counterMetric) {

    }

    @Override
    public void onTraceBegin(final Trace trace) {

    }

    @Override
    public void onTraceEnd(final Trace trace) {

    }

    @Override
    public void onCustomMetricEvent(@Nonnull final CustomMetricEvent metricEvent) {

    }

    @Override
    public void onMarker(final Marker marker, final Extra extra) {

    }
}
