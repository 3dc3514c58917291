package com.amazon.avod.perf.internal;

/**
 * Settings of the profiler: which traces are recorded and where they go.
 */
public interface PerfSettings {
    /**
     * @return the highest {@link com.amazon.avod.perf.Profiler.TraceLevel} level recorded; 0 records no traces
     */
    int getTraceLevel();

    /**
     * @return the number of entries the file reporter keeps in memory
     */
    int getMemoryBufferMaxSize();

    /**
     * @return true when profiling data is written to a file
     */
    boolean isPerfLoggingEnabled();

    /**
     * @return true when trace names are formatted only when first read
     */
    boolean isLazyFormattingEnabled();
}
