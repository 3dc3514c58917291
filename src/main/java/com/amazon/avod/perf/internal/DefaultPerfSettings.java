/*
 * Supplies profiler settings by reading four named knobs through Knobs.get, passing the matching
 * public constant as the default value. Each getter reads its knob again on every call, so nothing
 * is cached here.
 */
package com.amazon.avod.perf.internal;

import com.amazon.cloud9.android.knobs.Knobs;

/**
 * Default implementation of {@link PerfSettings}.
 */
public class DefaultPerfSettings implements PerfSettings {
    public static final int DEFAULT_TRACE_LEVEL = 0;
    /**
     * A count of buffered entries, not bytes; a FileReporter given this value holds at most 50000
     * records.
     */
    public static final int DEFAULT_MEMORY_BUFFER_SIZE = 50000;
    public static final boolean DEFAULT_FILE_LOGGING_ENABLED = false;
    public static final boolean DEFAULT_LAZY_FORMATTING_ENABLED = true;

    @Override
    public int getTraceLevel() {
        return Knobs.get("aiv_profiler_trace_level", DEFAULT_TRACE_LEVEL);
    }

    @Override
    public int getMemoryBufferMaxSize() {
        return Knobs.get("aiv_profiler_memory_buffer_size", DEFAULT_MEMORY_BUFFER_SIZE);
    }

    @Override
    public boolean isPerfLoggingEnabled() {
        return Knobs.get("aiv_profiler_file_logging", DEFAULT_FILE_LOGGING_ENABLED);
    }

    @Override
    public boolean isLazyFormattingEnabled() {
        return Knobs.get("aiv_profiler_lazy_formatting", DEFAULT_LAZY_FORMATTING_ENABLED);
    }
}
