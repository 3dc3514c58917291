package com.amazon.avod.playback.session.workflow.tasks;

import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetricsReporter;
import com.amazon.avod.playback.session.workflow.scheduler.BaseTask;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;

import javax.annotation.Nonnull;

/**
 * A {@link SimpleTask} is a task that only needs to run a particular operation, without
 * any of the waiting for callbacks that we can see in {@link AsyncResponseBasedTask}
 */
public abstract class SimpleTask extends BaseTask {

    private final ExceptionCallback mExceptionCallback;

    protected SimpleTask(@Nonnull final EventBus eventBus,
                         @Nonnull final ExceptionCallback exceptionCallback,
                         @Nonnull final AloysiusCustomMetricsReporter customMetricsReporter) {
        super(eventBus, customMetricsReporter);
        mExceptionCallback = Preconditions.checkNotNull(exceptionCallback, "exceptionCallback");
    }

    /**
     * run is final so every subclass reports the same lifecycle: started, then execute, then
     * success.
     */
    @Override
    public final void run() {
        try {
            notifyTaskStarted();
            this.execute();
            notifyTaskSuccess();
        } catch (final MediaException e) {
            // A MediaException goes to the callback before failure is notified. Any other
            // exception propagates with neither success nor failure notified.
            mExceptionCallback.call(e);
            notifyTaskFailure();
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * Since a {@link SimpleTask} runs synchronously this method should not be called.
     */
    @Override
    public void abort() {
        // This is a no-op because execute runs to completion inside run, leaving nothing in flight
        // to abort.
        PlayerDLog.devf("Trying to abort a simple task. This can't be done.");
    }
}
