package com.amazon.video.sdk.threadpool

import com.amazon.avod.threading.internal.NamedThreadFactory
import java.util.concurrent.BlockingQueue
import java.util.concurrent.Future
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.RunnableFuture
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * CacheExecutorThreadPool is a priority thread Pool Executor running a single worker thread
 * that takes cache tasks from the work queue.
 * Core and maximum pool size are 1, the keep alive time is 0 and rejected tasks are handled by AbortPolicy.
 * @param workQueue the queue used in this executor to hold work. Defaults to a PriorityBlockingQueue
 * @param name the name given to the threads created by the NamedThreadFactory
 */
class CacheThreadPoolExecutor(workQueue: BlockingQueue<Runnable> = PriorityBlockingQueue<Runnable>(), name: String = "LCMCacheExecutor") : ThreadPoolExecutor(
    1, 1, 0, TimeUnit.MILLISECONDS, workQueue, NamedThreadFactory.newThreadFactory(name), ThreadPoolExecutor.AbortPolicy()
) {
    /**
     * Non-null only between beforeExecute and afterExecute; with one worker, at most one task
     * runs.
     */
    private var currentExecutingTask: CacheTask? = null

    // In this set, priorities are discarded, if a task is already in the set, we don't add it again.
    private val queuedRequests: MutableSet<CacheTask> = LinkedHashSet<CacheTask>()
    /**
     * Guards currentExecutingTask and queuedRequests, which the worker thread and submitting
     * threads both touch.
     */
    private val mutex = Any()

    /**
     * Wraps the submitted runnable in a [CacheFutureTask] so that the queue can order it
     * @param runnable to instantiate FutureTask<T>
     * @return Our CacheFutureTask<T> object
     */
    override fun <T> newTaskFor(runnable: Runnable, value: T): RunnableFuture<T> {
        // The value is ignored; the future's result is always null.
        return CacheFutureTask<T>(runnable)
    }

    /**
     * Method invoked before the task is executed.
     * @param thread  the thread that will run the task
     * @param runnable the task that will be executed
     */
    override fun beforeExecute(thread: Thread, runnable: Runnable) {
        // Every queued runnable comes from newTaskFor, so it is a CacheFutureTask.
        val cacheFutureTask: CacheFutureTask<*> = runnable as CacheFutureTask<*>
        synchronized(mutex) {
            // Remove the task being executed in the queuedRequests set
            queuedRequests.remove(cacheFutureTask.cacheTask)
            currentExecutingTask = cacheFutureTask.cacheTask
        }
        super.beforeExecute(thread, runnable)
    }

    /**
     * Method invoked upon completion of execution of the task.
     * @param runnable the runnable that has completed
     * @param throwable the exception that cause termination, or null if
     * execution completed normally
     */
    override fun afterExecute(runnable: Runnable?, throwable: Throwable?) {
        synchronized(mutex) { currentExecutingTask = null }
        super.afterExecute(runnable, throwable)
    }

    /**
     * Override submit task to the thread pool from the clients.
     * If the submitted task ranks before the currently executing one, the executing task is
     * interrupted and a clone of it is submitted again.
     * @param task runnable task to be submitted
     */
    override fun submit(task: Runnable): Future<*> {
        val cacheTask: CacheTask = task as CacheTask
        // The new task is queued before any interrupt, so it is waiting when the interrupted task
        // stops.
        val result: Future<*> = super.submit(cacheTask)
        synchronized(mutex) {
            val executingTask: CacheTask = currentExecutingTask ?: return result

            val toCompare: Int = executingTask.compareTo(cacheTask)
            // Zero or negative means the running task ranks first or ties, so it keeps running.
            if (0 >= toCompare) return result

            // The clone is taken before interrupt(), and its fresh flag lets it rerun from the
            // start.
            val clone: CacheTask = executingTask.clone()
            executingTask.interrupt() // interrupt currently executing task.
            // Only clones are recorded here. Equality on priority, time and config list stops
            // repeated preemptions from queuing the same task twice.
            if (queuedRequests.add(clone)) { // resubmit the clone unless it is already queued.
                super.submit(clone)
            }
        }
        return result
    }
}
