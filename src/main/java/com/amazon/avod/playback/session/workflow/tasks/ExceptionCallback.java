package com.amazon.avod.playback.session.workflow.tasks;

import com.amazon.avod.media.framework.error.MediaException;

import javax.annotation.Nonnull;

/**
 * Receives the {@link MediaException} with which a workflow task failed, before the task reports its failure
 * to the scheduler.
 */
public interface ExceptionCallback {

    /**
     * @param exception the exception that made the task fail.
     */
    void call(@Nonnull MediaException exception);
}
