/*
 * Collects performance instrumentation in static state and fans it out to a set of listeners.
 * initialize reads PerfSettings, replaces the listeners with the reporters those settings ask for
 * and starts the session. start and stop toggle sIsRunning, and every report method drops its data
 * while the profiler is stopped. Traces stay in ACTIVE_TRACES from beginTrace until endTrace or
 * cancelTrace removes them, keyed by the TraceKey that beginTrace returns. Markers are recorded in
 * mCurrentMarker and mCurrentExtra even while stopped, and are forwarded to listeners only while
 * running.
 */
package com.amazon.avod.perf;

import android.content.Context;
import android.os.Environment;

import com.amazon.avod.metrics.pmet.internal.ValidatedCounterMetric;
import com.amazon.avod.perf.internal.DefaultPerfSettings;
import com.amazon.avod.perf.internal.FileReporter;
import com.amazon.avod.perf.internal.LogcatReporter;
import com.amazon.avod.perf.internal.PerfSettings;
import com.amazon.avod.perf.internal.ProfilerListener;
import com.amazon.avod.perf.internal.SystraceReporter;
import com.amazon.avod.perf.internal.Trace;
import com.google.common.base.Preconditions;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Entry point of the performance instrumentation: traces (named periods of work on a thread),
 * markers, and timer, counter and custom metrics. Everything reported is passed to the
 * registered {@link ProfilerListener}s while the profiler runs.
 */
public final class Profiler {
    /**
     * Detail levels of traces; a trace is recorded when its level is at or below the configured
     * trace level ({@link PerfSettings#getTraceLevel()}), 0 recording none.
     */
    public enum TraceLevel {
        /**
         * isTraceLevelEnabled compares these numbers with sTraceLevel. With a configured level of
         * 2, CRITICAL and INFO traces are recorded, and DEBUG, VERBOSE and TMI are not.
         */
        CRITICAL(1),
        INFO(2),
        DEBUG(3),
        VERBOSE(4),
        TMI(5);

        private final int mLevel;

        TraceLevel(final int level) {
            mLevel = level;
        }

        public int getLevel() {
            return mLevel;
        }
    }

    private static final String FILE_LOGGING_NAME = "aiv_profiler.csv";

    /**
     * The last marker fired and its extra; read by {@link Conditional} while the marker metrics
     * are evaluated.
     */
    /* package visibility */ static volatile Marker mCurrentMarker = null;
    /* package visibility */ static volatile Extra mCurrentExtra = null;

    /**
     * Copy-on-write, so the report methods can iterate without locking while listeners are added
     * or removed. Each loop walks a snapshot, and adding an equal listener twice has no effect.
     */
    private static final Set<ProfilerListener> LISTENERS = new CopyOnWriteArraySet<>();
    /**
     * Holds traces begun but not yet ended. TraceKey does not override equals or hashCode, so
     * every beginTrace call gets its own entry.
     */
    private static final Map<TraceKey, Trace> ACTIVE_TRACES = new ConcurrentHashMap<>();

    /**
     * These are volatile so the unsynchronized paths (isTraceLevelEnabled, beginTrace and the
     * report methods) see values written by the synchronized initialize, start and stop.
     */
    private static volatile int sTraceLevel = DefaultPerfSettings.DEFAULT_TRACE_LEVEL;
    private static volatile boolean sIsFileLoggingEnabled = DefaultPerfSettings.DEFAULT_FILE_LOGGING_ENABLED;
    private static volatile boolean sIsLazyFormattingEnabled = DefaultPerfSettings.DEFAULT_LAZY_FORMATTING_ENABLED;
    private static volatile boolean sIsRunning = false;

    private Profiler() {
    }

    /**
     * Reads the settings and registers the reporters they ask for: systrace sections and logcat
     * output when traces are recorded, the file reporter when file logging is on. The profiler
     * starts when either is enabled.
     */
    public static synchronized void initialize(@Nonnull final PerfSettings settings) {
        Preconditions.checkNotNull(settings, "settings");
        sTraceLevel = settings.getTraceLevel();
        sIsFileLoggingEnabled = settings.isPerfLoggingEnabled();
        sIsLazyFormattingEnabled = settings.isLazyFormattingEnabled();

        // Clearing first drops every listener, including ones registered through addListener, so
        // repeated initialize calls do not stack reporters.
        LISTENERS.clear();
        if (sTraceLevel > 0) {
            LISTENERS.add(new SystraceReporter());
            LISTENERS.add(new LogcatReporter());
        }
        if (sIsFileLoggingEnabled) {
            LISTENERS.add(new FileReporter(settings.getMemoryBufferMaxSize()));
        }
        // start returns at once when a session is already running, so reporters registered here
        // then get no onProfilerStart call.
        if (sTraceLevel > 0 || sIsFileLoggingEnabled) {
            start();
        }
    }

    /**
     * Starts a profiling session; listeners are told and receive data from now on.
     */
    public static synchronized void start() {
        // This guard makes repeated start calls harmless, so listeners hear onProfilerStart once
        // per session.
        if (sIsRunning) {
            return;
        }
        sIsRunning = true;
        for (final ProfilerListener listener : LISTENERS) {
            listener.onProfilerStart();
        }
    }

    /**
     * Ends the profiling session; listeners are told (the file reporter writes its data).
     */
    public static synchronized void stop(@Nullable final Context context) {
        if (!sIsRunning) {
            return;
        }
        sIsRunning = false;
        // Open traces are discarded, so an endTrace for a trace begun before stop finds nothing
        // and reports nothing.
        ACTIVE_TRACES.clear();
        for (final ProfilerListener listener : LISTENERS) {
            listener.onProfilerStop(context);
        }
    }

    public static void addListener(@Nonnull final ProfilerListener listener) {
        LISTENERS.add(Preconditions.checkNotNull(listener, "listener"));
    }

    public static void removeListener(@Nonnull final ProfilerListener listener) {
        LISTENERS.remove(Preconditions.checkNotNull(listener, "listener"));
    }

    public static boolean isTraceLevelEnabled(@Nonnull final TraceLevel level) {
        // Both conditions are needed: a stopped profiler records no traces, whatever the level.
        return sIsRunning && level.getLevel() <= sTraceLevel;
    }

    /**
     * Returns the setting from the last initialize, whether or not the profiler is running.
     */
    public static boolean isIsFileLoggingEnabled() {
        return sIsFileLoggingEnabled;
    }

    /**
     * @return the file the file reporter writes to
     */
    @Nonnull
    public static String getFileLoggingPath() {
        // The path is always in the public Downloads directory of external storage, joined with
        // aiv_profiler.csv.
        final File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return new File(directory, FILE_LOGGING_NAME).getAbsolutePath();
    }

    /**
     * @return true when {@link #getFileLoggingPath()} is on shared external storage
     */
    public static boolean isFileLoggingPathExternal() {
        // Returns a constant true, matching the public Downloads location that getFileLoggingPath
        // builds.
        return true;
    }

    /**
     * Begins a trace on the current thread.
     *
     * @return the key to end the trace with, or null when the level is not recorded
     */
    @Nullable
    public static TraceKey beginTrace(@Nonnull final TraceLevel level, @Nonnull final String format, final Object... args) {
        // Passes the calling thread, whose name and id the TraceKey captures.
        return beginTrace(level, Thread.currentThread(), format, args);
    }

    /**
     * Begins a trace describing the given thread.
     *
     * @return the key to end the trace with, or null when the level is not recorded
     */
    @Nullable
    public static TraceKey beginTrace(@Nonnull final TraceLevel level, @Nonnull final Thread thread,
            @Nonnull final String format, final Object... args) {
        // Returning null instead of a key lets callers pass the result straight to endTrace or
        // cancelTrace, which both ignore null.
        if (!isTraceLevelEnabled(level)) {
            return null;
        }
        // The lazy-formatting flag is read now, so a later initialize that changes it does not
        // affect this key.
        final TraceKey key = new TraceKey(thread, format, args, sIsLazyFormattingEnabled);
        final Trace trace = new Trace(key);
        // The trace is begun before it is published in ACTIVE_TRACES and before listeners hear
        // onTraceBegin, so both see a started trace.
        trace.begin();
        ACTIVE_TRACES.put(key, trace);
        for (final ProfilerListener listener : LISTENERS) {
            listener.onTraceBegin(trace);
        }
        return key;
    }

    public static void endTrace(@Nullable final TraceKey key) {
        endTrace(key, null);
    }

    /**
     * Ends a trace, optionally renaming it.
     *
     * @param key key returned by beginTrace; null (a trace that was not recorded) is ignored
     * @param overriddenName name to record instead of the one given at the start, or null
     */
    public static void endTrace(@Nullable final TraceKey key, @Nullable final String overriddenName) {
        if (key == null) {
            return;
        }
        // Removing the entry makes endTrace one-shot: a second call with the same key, or a call
        // after cancelTrace or stop, finds no trace and returns.
        final Trace trace = ACTIVE_TRACES.remove(key);
        if (trace == null) {
            return;
        }
        trace.end(overriddenName, trace.getStartTime());
        for (final ProfilerListener listener : LISTENERS) {
            listener.onTraceEnd(trace);
        }
    }

    /**
     * Drops a trace without reporting it.
     */
    public static void cancelTrace(@Nullable final TraceKey key) {
        if (key != null) {
            // Only the map entry is removed, so listeners that saw onTraceBegin receive no
            // matching onTraceEnd.
            ACTIVE_TRACES.remove(key);
        }
    }

    public static void trigger(@Nonnull final Marker marker) {
        trigger(marker, null);
    }

    /**
     * Fires a marker with extra information.
     */
    public static void trigger(@Nonnull final Marker marker, @Nullable final Extra extra) {
        Preconditions.checkNotNull(marker, "marker");
        // Both fields are written under the class lock, so a reader holding the same lock sees a
        // marker paired with its own extra. They are updated even when the profiler is stopped.
        synchronized (Profiler.class) {
            mCurrentMarker = marker;
            mCurrentExtra = extra;
        }
        if (!sIsRunning) {
            return;
        }
        for (final ProfilerListener listener : LISTENERS) {
            listener.onMarker(marker, extra);
        }
    }

    public static void reportTimerMetric(@Nonnull final TimerMetric metric) {
        Preconditions.checkNotNull(metric, "metric");
        // As in the other report methods, a null metric throws, while a valid one is dropped
        // silently when the profiler is stopped.
        if (!sIsRunning) {
            return;
        }
        for (final ProfilerListener listener : LISTENERS) {
            listener.onTimerMetric(metric);
        }
    }

    public static void reportCounterMetric(@Nonnull final CounterMetric metric) {
        Preconditions.checkNotNull(metric, "metric");
        if (!sIsRunning) {
            return;
        }
        for (final ProfilerListener listener : LISTENERS) {
            listener.onCounterMetric(metric);
        }
    }

    public static void reportCounterFromValidatedCounterMetric(@Nonnull final ValidatedCounterMetric metric) {
        // A ValidatedCounterMetric is passed on as a CounterMetric, so it goes through the same
        // null check and running check.
        reportCounterMetric(metric);
    }

    /**
     * Reports a counter named counterName incremented by one.
     */
    public static void incrementCounter(@Nonnull final String counterName, @Nonnull final MinervaEventData eventData) {
        // The metric gets the default type list and an increment of 1.
        reportCounterMetric(new SimpleCounterMetric(counterName, eventData));
    }

    public static void reportCustomMetricEvent(@Nonnull final CustomMetricEvent metricEvent) {
        Preconditions.checkNotNull(metricEvent, "metricEvent");
        if (!sIsRunning) {
            return;
        }
        for (final ProfilerListener listener : LISTENERS) {
            listener.onCustomMetricEvent(metricEvent);
        }
    }
}
