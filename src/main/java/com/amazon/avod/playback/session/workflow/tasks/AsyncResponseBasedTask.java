/*
 * Runs a workflow task whose completion arrives later through a callback rather than when its work
 * method returns. run reports the start and then calls execute. A MediaException thrown by execute
 * goes to the exception callback and then to a failure notice. abort calls the subclass hook and
 * then reports success, so subclasses only need to stop their waiting there.
 */
package com.amazon.avod.playback.session.workflow.tasks;

import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetricsReporter;
import com.amazon.avod.playback.session.workflow.scheduler.BaseTask;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;

import javax.annotation.Nonnull;

/**
 * Base class for tasks which will respond to a callback, which, when this task is started, are asynchronous, and which, when this task starts,
 * may also be in progress.
 */
public abstract class AsyncResponseBasedTask extends BaseTask {

    protected AsyncResponseBasedTask(
            @Nonnull final EventBus eventBus,
            @Nonnull final ExceptionCallback exceptionCallback,
            @Nonnull final AloysiusCustomMetricsReporter aloysiusCustomMetricsReporter) {
        super(eventBus, aloysiusCustomMetricsReporter);
        mExceptionCallback = Preconditions.checkNotNull(exceptionCallback, "exceptionCallback");
    }

    @Override
    public final void run() {
        // Only MediaException is caught; other runtime exceptions leave run unhandled.
        try {
            notifyTaskStarted();
            execute();
        } catch (final MediaException exception) {
            notifyFailure(exception);
        }
    }

    @Override
    public final void abort() {
        PlayerDLog.logf("Aborting task: %s", this.getClass().getSimpleName());
        executeAbort();
        notifyTaskSuccess();
    }

    /**
     * The callback sees the exception before the task is marked failed.
     */
    protected void notifyFailure(@Nonnull final MediaException exception) {
        Preconditions.checkNotNull(exception, "exception");
        mExceptionCallback.call(exception);
        notifyTaskFailure();
    }

    public abstract void executeAbort();

    private final ExceptionCallback mExceptionCallback;

}
