package com.amazon.avod.playback.session.workflow.events;

import com.amazon.avod.playback.session.workflow.scheduler.Task;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/** Skeleton class for events for which the associated {@link com.amazon.avod.playback.session.workflow.scheduler.Task} is known */
public abstract class BaseTaskEvent implements TaskEvent {

    private final Task mTask;

    protected BaseTaskEvent(@Nonnull final Task task) {
        // Fails fast with a NullPointerException naming "task", so getTask() never returns null to
        // subscribers.
        mTask = Preconditions.checkNotNull(task, "task");
    }

    @Nonnull
    @Override
    public final Task getTask() {
        return mTask;
    }
}
