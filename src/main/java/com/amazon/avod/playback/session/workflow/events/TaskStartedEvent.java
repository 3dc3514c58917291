package com.amazon.avod.playback.session.workflow.events;

import com.amazon.avod.playback.session.workflow.scheduler.Task;

import javax.annotation.Nonnull;

/** Event indicating that a {@link com.amazon.avod.playback.session.workflow.scheduler.Task Task} has just started execution */
public class TaskStartedEvent extends BaseTaskEvent {

    /**
     * Posted by notifyTaskStarted right after the task's stopwatch and trace start.
     */
    public TaskStartedEvent(@Nonnull final Task task) {
        super(task);
    }
}
