package com.amazon.video.sdk.threadpool

import java.util.concurrent.FutureTask

/**
 * How it works:
 * FutureTask is a type of runnable that extends Runnable and
 * has a base instantiation constructor that takes a Runnable as a parameter.
 * In our case we will implement Runnable as a priority driven sort task CacheTask
 * and pass it as a parameter to FutureTask to have the queue behave sorted.
 *
 * Instead of regularly casting to CacheTask in comparison and have internal class inside Cache Task
 * We create a wrapper generic class for holding the runnable and to comparing.
 * @param T from submit(Runnable)
 */
open class CacheFutureTask<T>(task: Runnable) : FutureTask<T>(task, null), Comparable<CacheFutureTask<T>> {
    val cacheTask: CacheTask

    init {
        // The cast throws ClassCastException for any runnable that is not a CacheTask, so only
        // CacheTask instances can be wrapped.
        cacheTask = task as CacheTask
    }

    override fun compareTo(other: CacheFutureTask<T>): Int {
        // Ordering comes entirely from CacheTask, so a PriorityBlockingQueue of these futures
        // orders them the same way as the tasks.
        return cacheTask.compareTo(other.cacheTask)
    }
}
