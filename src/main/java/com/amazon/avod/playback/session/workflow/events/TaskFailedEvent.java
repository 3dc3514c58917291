package com.amazon.avod.playback.session.workflow.events;

import com.amazon.avod.playback.session.workflow.scheduler.Task;

import javax.annotation.Nonnull;

/** Event indicating that a {@link com.amazon.avod.playback.session.workflow.scheduler.Task Task} has failed irrecoverably */
public class TaskFailedEvent extends BaseTaskEvent {

    /**
     * Unless the scheduler is stopping, receiving this event puts it into ERROR.
     */
    public TaskFailedEvent(@Nonnull final Task task) {
        super(task);
    }
}
