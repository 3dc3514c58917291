package com.amazon.avod.playback.session.workflow.events;

import com.amazon.avod.playback.session.workflow.scheduler.Task;

import javax.annotation.Nonnull;

/** Event indicating successful completion of a {@link com.amazon.avod.playback.session.workflow.scheduler.Task Task} */
public class TaskCompletedEvent extends BaseTaskEvent {

    /**
     * The scheduler's subscriber removes this task from its dependents and schedules more work.
     */
    public TaskCompletedEvent(@Nonnull final Task task) {
        super(task);
    }
}
