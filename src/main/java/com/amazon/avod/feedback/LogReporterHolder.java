/*
 * Process-wide singleton slot for the LogReporter, set by initialize and read by getLogReporter.
 */
package com.amazon.avod.feedback;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds the LogReporter
 */
public class LogReporterHolder {
    private LogReporter mLogReporter;

    public static LogReporterHolder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private LogReporterHolder(){}

    /**
     * Sets the log reporter.
     * @param logReporter the reporter to hold
     */
    public void initialize(final @Nonnull LogReporter logReporter){
        mLogReporter = Preconditions.checkNotNull(logReporter, "logReporter");
    }

    /**
     * Returns null until initialize runs; a later initialize replaces the held reporter.
     */
    public @Nullable LogReporter getLogReporter() {
        return mLogReporter;
    }

    /**
     * Class initialization creates the instance once, on first getInstance.
     */
    private static class SingletonHolder {
        private static final LogReporterHolder INSTANCE = new LogReporterHolder();
    }
}
