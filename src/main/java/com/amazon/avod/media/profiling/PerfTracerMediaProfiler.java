package com.amazon.avod.media.profiling;

import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * A thread safe implementation of {@link MediaProfiler} that uses {@link Profiler#beginTrace(Profiler.TraceLevel, String)} and it's other profiling methods to measure
 * execution of a method.
 */
public class PerfTracerMediaProfiler implements MediaProfiler {
    /**
     * Stores the {@link TraceKey} for trace which was started using {@link #start(String)}. Profiling methods such as {@link Profiler#beginTrace(Profiler.TraceLevel, String)}
     * are not thread safe as the code assumes that there should only be only one trace in progress. So we use {@link ThreadLocal} here so as to avoid
     * synchronizing.
     *
     * <p>The normal use case is something exactly like this</p>
     *
     * <pre>
     * start("mediaProfiler");
     * try {
     *    // something
     * } finally {
     *    stop("mediaProfiler");
     * }
     * </pre>
     *
     * <p>For that reason, we keep the entire map for the trace keys.</p>
     *
     */
    private final ThreadLocal<Map<String, TraceKey>> mTraceKeys = new ThreadLocal<>();

    @Override
    public void start(@Nonnull final String profileName) {
        // Each thread has its own map, so the same profile name running on two threads never
        // collides. Starting a name that is already open on this thread replaces its earlier key,
        // and that earlier trace is never ended here.
        getTraceKeyMap().put(profileName, Profiler.beginTrace(Profiler.TraceLevel.INFO, profileName));
    }

    @Override
    public void stop(@Nonnull final String profileName) {
        // Removing rather than reading the entry stops the per-thread map from collecting finished
        // names.
        Profiler.endTrace(getTraceKeyMap().remove(profileName));
    }

    @Nonnull
    private Map<String, TraceKey> getTraceKeyMap() {
        // The map is created lazily the first time each thread uses it.
        if (mTraceKeys.get() == null) {
            mTraceKeys.set(Maps.<String, TraceKey>newHashMap());
        }
        return mTraceKeys.get();
    }
}
