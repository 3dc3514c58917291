package com.amazon.avod.threading;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Called by a profiled executor around every task it runs, on the thread that runs the task.
 */
public interface ExecutorHook {
    /**
     * Called before the task runs.
     */
    void onBeforeExecute(@Nonnull Runnable runnable);

    /**
     * Called after the task ran.
     *
     * @param thrown what the task threw, or null when it completed normally
     */
    void onAfterExecute(@Nonnull Runnable runnable, @Nullable Throwable thrown);
}
