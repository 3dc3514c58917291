package com.amazon.avod.threading.internal;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.threading.ExecutorHook;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** 
 * <p>
 * Profile a task run using this {@link ThreadPoolExecutor}.
 * 
 * <p>
 * If the names of the runnables should be included in the tracing, ":%s" is appended
 * to the trace name and filled with the runnable.
 * 
 * <p>
 * Rather than only tracing the entire block of work executed by this executor, this class 
 * has the capability to collect traces each time a piece of work is performed.
 */
public class ProfiledThreadPoolExecutor extends ThreadPoolExecutor {
    private final ThreadLocal<TraceKey> mTraceKeys = new ThreadLocal<TraceKey>();
    private final String mTraceName;
    private final Profiler.TraceLevel mTraceLevel;
    private final boolean mIncludeVerboseLogging;
    private final boolean mShouldPerformTracing;
    private final boolean mIncludeRunnableToStringInTraces;
    
    // Optional executor hook to allow the caller to receive callbacks when actions are being performed on this executor.
    private final @Nullable ExecutorHook mExecutorHook;
    
    /**
     * Creates a new {@link ProfiledThreadPoolExecutor}.
     * 
     * @param corePoolSize
     * @param maximumPoolSize
     * @param keepAliveTime
     * @param keepAliveUnits
     * @param workQueue
     * @param threadFactory used to internally back the thread pool.
     * @param rejectionHandler
     * @param traceName used to format tracing calls
     * @param traceLevel 
     * @param includeVerboseLogging additionally log when tasks are submitted for execution,
     * including the number of running, queued and completed tasks.
     * @param shouldPerformTracing whether tasks should be traced.
     * @param includeRunnableToStringInTraces whether to include toString() representation of running tasks in trace names
     * @param executorHook
     */
    public ProfiledThreadPoolExecutor(final @Nonnegative int corePoolSize,
                                      final @Nonnegative int maximumPoolSize,
                                      final @Nonnegative long keepAliveTime,
                                      final @Nonnull TimeUnit keepAliveUnits,
                                      final @Nonnull BlockingQueue<Runnable> workQueue,
                                      final @Nonnull ThreadFactory threadFactory,
                                      final @Nonnull RejectedExecutionHandler rejectionHandler,
                                      final @Nonnull String traceName,
                                      final @Nonnull Profiler.TraceLevel traceLevel,
                                      final boolean includeVerboseLogging,
                                      final boolean shouldPerformTracing,
                                      final boolean includeRunnableToStringInTraces,
                                      final @Nullable ExecutorHook executorHook) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, keepAliveUnits, workQueue, threadFactory, rejectionHandler);
        
        // Checked before concatenation, since a null name would otherwise become "null:%s"
        // silently.
        Preconditions.checkNotNull(traceName, "traceName");
        this.mTraceLevel = Preconditions.checkNotNull(traceLevel, "traceLevel");
        this.mIncludeVerboseLogging = includeVerboseLogging;
        this.mShouldPerformTracing = shouldPerformTracing;
        this.mIncludeRunnableToStringInTraces = includeRunnableToStringInTraces;
        this.mExecutorHook = executorHook;
        // With runnable names enabled, the trace name becomes a format pattern, and the running
        // task fills the %s. Example: "Decode" becomes "Decode:%s".
        this.mTraceName = (includeRunnableToStringInTraces) ? traceName + ":%s" : traceName;
    } 
                    
    @Override
    protected void beforeExecute(final Thread thread, final Runnable runnable) {  
        if (this.mShouldPerformTracing) {
            if (this.mIncludeRunnableToStringInTraces) {
                // The runnable is the object the pool actually runs, so tasks from submit() appear
                // as their Future wrapper.
                this.mTraceKeys.set(Profiler.beginTrace(this.mTraceLevel, this.mTraceName, runnable));
            } else {
                this.mTraceKeys.set(Profiler.beginTrace(this.mTraceLevel, this.mTraceName));
            }
        }

        // Delegate to the attached executor hook.
        final ExecutorHook hook = this.mExecutorHook;
        // The hook is optional. Null means no callbacks.
        if (hook != null) {
            hook.onBeforeExecute(runnable);
        }
    
        // Tracing starts before the hook runs, so the hook's time falls inside the task's trace.
        super.beforeExecute(thread, runnable);
    }
    
    @Override
    protected void afterExecute(final Runnable runnable, final Throwable thrown) {
        // Order matters: the hook and the trace end run before the possible rethrow below, so a
        // failing task still gets both.
        super.afterExecute(runnable, thrown);

        // Delegate to the attached executor hook.
        final ExecutorHook hook = this.mExecutorHook;
        if (hook != null) {
            hook.onAfterExecute(runnable, thrown);
        }

        if (this.mShouldPerformTracing) {
            Profiler.endTrace(this.mTraceKeys.get());
        }

        // This may throw the task's RuntimeException or Error on the worker thread, after all
        // bookkeeping above has completed.
        BackgroundExceptionProcessor.handleBackgroundExceptionIfNecessary(runnable);
    }
    
    @Override
    public void execute(final Runnable command) {
        // The log runs before the task is enqueued, so the counts it prints exclude this task.
        this.logCountIfVerboseLoggingEnabled(command);
        super.execute(command);
    }
    
    @Override
    public <T> Future<T> submit(final Callable<T> task) {
        this.logCountIfVerboseLoggingEnabled(task);        
        return super.submit(task);
    }
    
    @Override
    public Future<?> submit(final Runnable task) {
        this.logCountIfVerboseLoggingEnabled(task);        
        return super.submit(task);
    }

    @Override
    public <T> Future<T> submit(final Runnable task, final T result) {
        this.logCountIfVerboseLoggingEnabled(task);        
        return super.submit(task, result);
    }
    
    private void logCountIfVerboseLoggingEnabled(final Object o) {
        if (!this.mIncludeVerboseLogging) {
            return;
        }
        
        // ThreadPoolExecutor documents these counts as approximate, and they are read separately,
        // so they may not be mutually consistent.
        final int activeCount = getActiveCount();
        final int queueSize = getQueue().size();
        final long completedTaskCount = getCompletedTaskCount();
        final long taskCount = getTaskCount();
        
        // The log level escalates when tasks outnumber core threads. Example: core 4, 3 running
        // plus 2 queued is 5, so a warning is logged.
        if (activeCount + queueSize > getCorePoolSize()) {
            DLog.warnf("Scheduling task [%s] for execution on pool %s: %s running, %s queued (%s of %s completed over lifetime)", 
                    o.toString(),
                    getThreadFactory().toString(),
                    activeCount, 
                    queueSize, 
                    completedTaskCount, 
                    taskCount);
        } else {
            DLog.devf("Scheduling task [%s] for execution on pool %s: %s running, %s queued (%s of %s completed over lifetime)",
                    o.toString(),
                    getThreadFactory().toString(),
                    activeCount, 
                    queueSize, 
                    completedTaskCount, 
                    taskCount);
        }
    }
}
