package com.amazon.bolthttp;

import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.Nonnull;

/**
 * Abstracts the threading model used to provide executors for bolt to execute
 * on various categories of work.
 */
public interface ThreadingModel {

    /**
     * Enumeration of the various executors a request can be executed on.  Its task will vary based on what
     * it is trying to do, such as run predictable cpu-bound tasks, reading from a blocking stream through a
     * library, or some delegated work item.
     */
    enum ExecutorType {
        /**
         * SimpleThreadingModel gives OVERLORD a single thread and sizes NETWORK, CPU and DISK from
         * its constructor arguments, so a new value here needs a matching pool there.
         */
        OVERLORD,
        NETWORK,
        CPU,
        DISK
    }

    /**
     * Get an executor for a particular task.  This executor should be used on whatever
     * threads are associated with that request (or for whatever section of the code it is in,
     * for example to hand over to a callback).
     * @param type type of task to run that will declare the appropriate executor
     * @return executor to run the task on
     */
    @Nonnull
    ThreadPoolExecutor getExecutor(@Nonnull final ExecutorType type);
}
