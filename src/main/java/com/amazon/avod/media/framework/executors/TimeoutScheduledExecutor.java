package com.amazon.avod.media.framework.executors;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * An extension to {@link ScheduledThreadPoolExecutor} that supports timeout
 * tasks. Timeout tasks are controlled by a sweeper thread that regularly
 * cancels overdue tasks.
 *
 * @see TimeoutTask
 */
public class TimeoutScheduledExecutor extends ScheduledThreadPoolExecutor {
    private static final long DEFAULT_TIMEOUT_SWEEP_CADENCE_MS = 1_000;

    /**
     * Holds only timeout tasks currently running on a worker, from beforeExecute to afterExecute,
     * so queued tasks are never timed out. LinkedList is not thread-safe; all access synchronizes
     * on it.
     */
    private final List<TimeoutRunnableScheduledFuture<?>> mRunningTimeoutTasks = Lists.newLinkedList();
    private final ScheduledExecutorService mTimeoutEnforcerExecutor;
    private final Runnable mTimeoutEnforcerRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (mRunningTimeoutTasks) {
                // After shutdown the sweeper stops cancelling tasks.
                if (isShutdown() || mRunningTimeoutTasks.isEmpty()) {
                    return;
                }
                // checkTimeout may cancel with interruption under this lock; a cancelled task
                // stays listed until its worker reaches afterExecute.
                for (TimeoutRunnableScheduledFuture<?> task: mRunningTimeoutTasks) {
                    task.checkTimeout();
                }
            }
        }
    };
    
    /**
     * Creates a new {@link TimeoutScheduledExecutor}
     *
     * @param name the prefix for the names of the threads
     * @param numberOfThreads the number of core threads
     * @param keepAliveTimeInMillis Used to set the keep alive time  in milliseconds
     * @param timeoutEnforcerSweepCadenceMillis Used to set the time between timeout enforcer thread runs
     */
    public TimeoutScheduledExecutor(final String name, final int numberOfThreads, final long keepAliveTimeInMillis,
            final long timeoutEnforcerSweepCadenceMillis) {
        // Threads are named like "TimeoutScheduledExecutor.T-0".
        super(numberOfThreads, new ThreadFactoryBuilder().setNameFormat(name + ".T-%d").build());
        //only allow core threads to expire if keep alive time is set
        if (keepAliveTimeInMillis > 0) {
            // Only a positive keep-alive enables expiry, since allowCoreThreadTimeOut(true) throws
            // IllegalArgumentException when keep-alive is zero.
            setKeepAliveTime(keepAliveTimeInMillis, TimeUnit.MILLISECONDS);
            allowCoreThreadTimeOut(true);
        }
        
        mTimeoutEnforcerExecutor = ScheduledExecutorBuilder.newBuilder(name + ".TimeoutEnforcerThread")
                .withFixedThreadPoolSize(1).withProfilerTraceLevel(Profiler.TraceLevel.DEBUG).build();
        // The cadence bounds how late a cancel lands: with 1000 ms, a 5000 ms timeout may be
        // cancelled up to about 6000 ms into the run. A cadence of zero or less makes
        // scheduleAtFixedRate throw.
        mTimeoutEnforcerExecutor.scheduleAtFixedRate(mTimeoutEnforcerRunnable,
                0, // start immediately
                timeoutEnforcerSweepCadenceMillis,
                TimeUnit.MILLISECONDS);
    }
    
    /**
     * Creates a new {@link TimeoutScheduledExecutor} with the given number of threads. The
     * name of the executor is <code>"TimeoutScheduledExecutor".</code>
     * 
     * @param numberOfThreads the number of threads
     */
    public TimeoutScheduledExecutor(final int numberOfThreads) {
        this("TimeoutScheduledExecutor", numberOfThreads);
    }

     /**
     * Creates a new {@link TimeoutScheduledExecutor} with the given number of threads and name.
     * 
     * @param numberOfThreads the number of threads
     * @param name the name of the threads
     */
    public TimeoutScheduledExecutor(final String name, final int numberOfThreads) {
        this(name, numberOfThreads, 0, DEFAULT_TIMEOUT_SWEEP_CADENCE_MS);
    }
    
    @Override
    protected <T> RunnableScheduledFuture<T> decorateTask(final Runnable runnable, final RunnableScheduledFuture<T> task) {
        // Only TimeoutTask.TimeoutRunnable gets the timeout wrapper, which uses it as its
        // TimeoutTask; other tasks run undecorated.
        if (runnable instanceof TimeoutTask.TimeoutRunnable) {
            return new TimeoutRunnableScheduledFuture<T>((TimeoutTask.TimeoutRunnable) runnable, task);
        } else {
            return task;
        }
    }

    @Override
    protected <T> RunnableScheduledFuture<T> decorateTask(final Callable<T> callable, final RunnableScheduledFuture<T> task) {
        if (callable instanceof TimeoutTask.TimeoutCallable) {
            return new TimeoutRunnableScheduledFuture<T>((TimeoutTask.TimeoutCallable) callable, task);
        } else {
            return task;
        }
    }

    @Override
    protected void beforeExecute(final Thread t, final Runnable r) {
        // Runs on the worker just before run() starts the stopwatch, so the sweeper sees the task
        // from its first measured millisecond.
        if (r instanceof TimeoutRunnableScheduledFuture) {
            synchronized (mRunningTimeoutTasks) {
                mRunningTimeoutTasks.add((TimeoutRunnableScheduledFuture<?>) r);
            }
        }
        super.beforeExecute(t, r);
    }
    
    @Override
    protected void afterExecute(final Runnable r, final Throwable t) {
        super.afterExecute(r, t);
        // Removed before postRun so the sweeper cannot cancel a task whose run has already
        // returned.
        if (r instanceof TimeoutRunnableScheduledFuture) {
            synchronized (mRunningTimeoutTasks) {
                mRunningTimeoutTasks.remove(r);
            }
            final TimeoutRunnableScheduledFuture<?> task = (TimeoutRunnableScheduledFuture<?>) r;
            task.invokePostRun();
        }
    }

    @Override
    public void shutdown() {
        // Held so a sweep in progress finishes before the pool stops; later sweeps return early
        // through isShutdown().
        synchronized (mRunningTimeoutTasks) {
            mTimeoutEnforcerExecutor.shutdown();
            super.shutdown();
        }
    }

    @Override
    @Nonnull
    public List<Runnable> shutdownNow() {
        synchronized (mRunningTimeoutTasks) {
            mTimeoutEnforcerExecutor.shutdownNow();
            return super.shutdownNow();
        }
    }
}
