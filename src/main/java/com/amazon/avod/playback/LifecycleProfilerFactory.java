package com.amazon.avod.playback;

/**
 * Factory to create {@link LifecycleProfiler}. This factory returns {@link NoopLifecycleProfiler} when
 * micro traces are disabled.
 */
public class LifecycleProfilerFactory {

    /**
     * Reads ProfilingConfig on each call. A profiler that already exists keeps its type if the
     * setting changes later.
     */
    public static LifecycleProfiler createLifecycleProfiler() {
        boolean areMicroTracesEnabled = ProfilingConfig.getInstance().areMicroTracesEnabled();
        return createLifecycleProfiler(areMicroTracesEnabled);
    }

    /**
     * false gives a profiler that does nothing; true gives one that times metrics.
     */
    public static LifecycleProfiler createLifecycleProfiler(boolean microTracing) {
        LifecycleProfiler lifecycleProfiler;
        if (microTracing) {
            lifecycleProfiler = new LifecycleProfilerImpl();
        }
        else {
            lifecycleProfiler = new NoopLifecycleProfiler();
        }
        return lifecycleProfiler;
    }
}
