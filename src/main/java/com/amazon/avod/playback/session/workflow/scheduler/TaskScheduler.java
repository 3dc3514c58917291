package com.amazon.avod.playback.session.workflow.scheduler;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A simple interface for a directed acyclic graph engine that schedules {@link Task}s.
 */
public interface TaskScheduler {

    /**
     * Adds a new task to be scheduled with its dependencies.
     * The task will not start before all of its dependencies have completed.
     *
     * @param task to be scheduled for execution.
     * @param dependencies that are required to be completed for initiating the execution.
     * @return whether or not the task submission was successful.
     */
    boolean addTask(@Nonnull final Task task, @Nonnull final Task... dependencies) throws IllegalStateException;

    /**
     * Notifies the engine that it should schedule the tasks that are in the pending items.
     */
    void startProcessing();

    /**
     * Notifies the engine that it should stop scheduling pending {@link Task}s.
     *
     * {@link Task}s that have not yet been sent to the executor will *not* run.
     */
    void stopProcessing();

    /**
     * Stops scheduling pending {@link Task}s and schedules the given task to run after the tasks
     * that are already running.
     *
     * @param endTask is the task that should be scheduled; null if the plain stopProcessing() should be called.
     * @param shouldKillExecutor determines whether or not the DAG scheduler will shutdown the
     *                           executor once stopping is complete.
     */
    void stopProcessingAndExecuteTask(@Nullable final Task endTask, boolean shouldKillExecutor);
}
