package com.amazon.avod.playback.session.workflow.events;

import com.amazon.avod.playback.session.workflow.scheduler.Task;

import javax.annotation.Nonnull;

/** Interface for {@link com.amazon.avod.playback.session.workflow.scheduler.Task Task}-related events */
public interface TaskEvent {

    /** Return the {@link com.amazon.avod.playback.session.workflow.scheduler.Task Task} associated with this event */
    @Nonnull
    Task getTask();
}
