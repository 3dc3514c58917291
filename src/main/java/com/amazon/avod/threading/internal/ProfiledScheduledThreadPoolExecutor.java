package com.amazon.avod.threading.internal;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.google.common.base.Preconditions;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * <p>
 * Profile a task run using this {@link ScheduledThreadPoolExecutor}.
 * 
 * <p>
 * When tracing is enabled, each executed task is traced under the given trace name and level.
 */
public class ProfiledScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor {
    /**
     * The key set in beforeExecute is read back in afterExecute. Both hooks run on the same worker
     * thread for the same task.
     */
    private final ThreadLocal<TraceKey> mTraceKeys = new ThreadLocal<TraceKey>();
    private final String mTraceName;
    private final Profiler.TraceLevel mTraceLevel;
    private final boolean mShouldPerformTracing;

    /**
     * Creates a new {@link ProfiledScheduledThreadPoolExecutor}. 
     * 
     * @param corePoolSize
     * @param threadFactory used to internally back the thread pool.
     * @param traceName used to format tracing calls
     * @param traceLevel
     * @param shouldPerformTracing if true executed tasks will be traced
     */
    public ProfiledScheduledThreadPoolExecutor(final @Nonnegative int corePoolSize,
                                               final @Nonnull ThreadFactory threadFactory,
                                               final @Nonnull String traceName,
                                               final @Nonnull Profiler.TraceLevel traceLevel,
                                               final boolean shouldPerformTracing) {
        super(corePoolSize, threadFactory);

        this.mTraceName = Preconditions.checkNotNull(traceName, "traceName");
        this.mTraceLevel = Preconditions.checkNotNull(traceLevel, "traceLevel");
        this.mShouldPerformTracing = shouldPerformTracing;
    }

    @Override
    protected void beforeExecute(final Thread thread, final Runnable runnable) {
        if (this.mShouldPerformTracing) {
            this.mTraceKeys.set(Profiler.beginTrace(this.mTraceLevel, this.mTraceName));
        }

        super.beforeExecute(thread, runnable);
    }

    @Override
    protected void afterExecute(final Runnable runnable, final Throwable thrown) {
        super.afterExecute(runnable, thrown);

        if (this.mShouldPerformTracing) {
            // The tracing flag is final, so every endTrace pairs with the beginTrace of the same
            // task.
            Profiler.endTrace(this.mTraceKeys.get());
        }

        // Runs last, so the trace is always ended before a failure from a scheduled task is
        // rethrown on the worker thread.
        BackgroundExceptionProcessor.handleBackgroundExceptionIfNecessary(runnable);
    }
}
