/*
 * Writes profiler lifecycle events, timer and counter metrics, custom metric events and markers to
 * the Android log at info level under one tag. Each message is logged as soon as its callback
 * fires, nothing is buffered, and trace begin and end produce no output.
 */
package com.amazon.avod.perf.internal;

import android.content.Context;
import android.util.Log;

import com.amazon.avod.perf.CounterMetric;
import com.amazon.avod.perf.CustomMetricEvent;
import com.amazon.avod.perf.Extra;
import com.amazon.avod.perf.Marker;
import com.amazon.avod.perf.TimerMetric;

import dagger.internal.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Listener which outputs messages to logcat.
 */
public final class LogcatReporter implements ProfilerListener {
    private static final String TAG = "AmazonVideo.profiler";

    @Override
    public void onProfilerStart() {
        Log.i(TAG, "Profiler starting...");
    }

    @Override
    public void onProfilerStop(@Nullable final Context context) {
        Log.i(TAG, "Profiler stopped.");
    }

    @Override
    public void onTimerMetric(final TimerMetric timerMetric) {
        Log.i(TAG, timerMetric.toString());
    }

    @Override
    public void onCounterMetric(final CounterMetric counterMetric) {
        Log.i(TAG, counterMetric.toString());
    }

    @Override
    public void onTraceBegin(final Trace trace) {
        // do nothing
    }

    @Override
    public void onTraceEnd(final Trace trace) {
        // do nothing
    }

    @Override
    public void onCustomMetricEvent(@Nonnull final CustomMetricEvent metricEvent) {
        // Given null, this throws NullPointerException with the message metricEvent.
        Preconditions.checkNotNull(metricEvent, "metricEvent");

        // With group id 12 and schema id foo, the message reads Metric[ (CustomMetric) 12,foo].
        final StringBuilder logMsg = new StringBuilder("Metric[ (CustomMetric) ");
        logMsg.append(metricEvent.getMetricGroupId()).append(",").append(metricEvent.getSchemaId()).append("]");

        Log.i(TAG, logMsg.toString());
    }

    @Override
    public void onMarker(final Marker marker, final Extra extra) {
        // Locale.US keeps the formatting independent of the device locale. Both values go through
        // %s, so a null marker or extra prints as null.
        Log.i(TAG, String.format(Locale.US, "%s %s", marker, extra));
    }
}
