package com.amazon.avod.playback.session.workflow.scheduler;

import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nonnull;

/**
 * A base class for tasks to be scheduled by a {@link TaskScheduler}.
 */
public abstract class Task implements Runnable {

    /**
     * 0 whenever the task is not running inside getThreadAnnotatedLambda.
     */
    private final AtomicLong mTaskThreadId = new AtomicLong(0);

    public long getTaskThreadId() {
        return mTaskThreadId.get();
    }

    /**
     * This wrapper sets the thread ID while the task thread is running so a notion of what is running on what thread is
     * available i.e. used with: {@code Thread.currentThread().getId()}
     */
    @Nonnull
    public Runnable getThreadAnnotatedLambda() {
        final Task task = this;
        return () -> {
            task.mTaskThreadId.set(Thread.currentThread().getId());
            try {
                task.run();
            } finally {
                // Reset in finally so a task that throws does not keep reporting the old thread
                // id.
                task.mTaskThreadId.set(0);
            }
        };
    }

    /**
     * Asks the task to stop its work.
     */
    public abstract void abort();
}
