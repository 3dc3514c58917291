/*
 * Mirrors each profiler trace as a section in Android's system trace, opening it when the trace
 * begins and closing it when the trace ends. endSection closes the most recent section on the
 * calling thread, so a trace is expected to begin and end on the same thread, in nested order.
 */
package com.amazon.avod.perf.internal;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.amazon.avod.perf.CounterMetric;
import com.amazon.avod.perf.CustomMetricEvent;
import com.amazon.avod.perf.Extra;
import com.amazon.avod.perf.Marker;
import com.amazon.avod.perf.TimerMetric;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Begins/ends a systrace section when a trace begins/ends.
 */
public class SystraceReporter implements ProfilerListener {
    /**
     * android.os.Trace.beginSection rejects names longer than 127 characters.
     */
    private static final int MAX_TRACE_LENGTH = 127;

    @Override
    public void onProfilerStart() {
        // This message is logged on every start, whatever the running SDK level.
        Log.w("AmazonVideo.perf", "Android event tracing requires API version " + Build.VERSION_CODES.JELLY_BEAN_MR2 +
                ". Current version: " + Build.VERSION.SDK_INT);
    }

    @Override
    public void onProfilerStop(@Nullable Context context) {

    }

    @Override
    public void onTimerMetric(TimerMetric timerMetric) {

    }

    @Override
    public void onCounterMetric(CounterMetric counterMetric) {

    }

    @Override
    public void onTraceBegin(Trace trace) {
        final String traceName = trace.getName();
        // A 200-character name is cut to its first 127 characters; shorter names pass through
        // unchanged.
        android.os.Trace.beginSection(traceName.substring(0, Math.min(traceName.length(), MAX_TRACE_LENGTH)));
    }

    @Override
    public void onTraceEnd(Trace trace) {
        android.os.Trace.endSection();
    }

    @Override
    public void onCustomMetricEvent(@Nonnull CustomMetricEvent metricEvent) {

    }

    @Override
    public void onMarker(Marker marker, Extra extra) {

    }
}
