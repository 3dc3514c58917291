package com.amazon.avod.media.framework.executors;

import java.util.concurrent.Callable;

/**
 * A task with a time limit when run on a {@link TimeoutScheduledExecutor}: once it has run longer
 * than {@link #getTimeoutInNanos()}, the executor cancels it.
 */
public interface TimeoutTask {
    /**
     * @return how long the task may run, in nanoseconds
     */
    long getTimeoutInNanos();

    /**
     * Called when the task is cancelled, by a timeout or otherwise.
     */
    void onCancel();

    /**
     * Called on the worker thread after the task's run ended, whatever the outcome.
     */
    void postRun();

    /**
     * A runnable timeout task.
     */
    interface TimeoutRunnable extends TimeoutTask, Runnable {
    }

    /**
     * A callable timeout task.
     *
     * @param <T> Result type of the call.
     */
    interface TimeoutCallable<T> extends TimeoutTask, Callable<T> {
    }
}
