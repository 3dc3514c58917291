package com.amazon.avod.threading;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableScheduledFuture;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;

import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Wraps a {@link ListeningScheduledExecutorService} and keeps weak references to the tasks
 * scheduled through it, so that they can be awaited.
 */
public class ListeningScheduledThreadPoolExecutor {

    private final ListeningScheduledExecutorService mThreadPool;

    /**
     * Futures are added on schedule and never removed here. awaitAllTasks waits on whatever the
     * set still holds.
     */
    final Set<ListenableFuture<?>> mScheduledTasksInFlight;

    ListeningScheduledThreadPoolExecutor(final ListeningScheduledExecutorService threadPool) {
        mScheduledTasksInFlight = WeakReferenceSet.build();
        mThreadPool = threadPool;
    }

    public ListenableScheduledFuture<?> schedule(final Runnable command, final long delay, final TimeUnit unit) {
        ListenableScheduledFuture<?> scheduledFuture = mThreadPool.schedule(command, delay, unit);
        // Tracked only after scheduling succeeds. A rejected schedule throws before anything is
        // added.
        mScheduledTasksInFlight.add(scheduledFuture);
        return scheduledFuture;
    }

    /**
     * Blocks until all tasks currently tracked have completed.
     *
     * @throws InterruptedException if the waiting thread is interrupted.
     * @throws ExecutionException if one of the tasks fails.
     */
    public void awaitAllTasks() throws ExecutionException, InterruptedException {
        // Fails fast: the first failed task throws ExecutionException without waiting for the
        // rest. A cancelled task makes get throw CancellationException. An empty set returns at
        // once.
        Futures.allAsList(mScheduledTasksInFlight).get();
    }
}
