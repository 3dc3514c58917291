package com.amazon.bolthttp;

import java.util.EnumMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * A simple threading model with dedicated thread pools and separate logical contexts
 * for managing network I/O, disk I/O, and cpu-bound operations.
 */
public final class SimpleThreadingModel implements ThreadingModel {

    private final EnumMap<ExecutorType, ThreadPoolExecutor> mExecutors;

    /**
     * Construct a threading model with the provided number of threads for each category
     * @param numNetworkThreads number of threads for network io
     * @param numCpuThreads number of threads on the cpu
     * @param numDiskThreads number of threads for disk io
     */
    public SimpleThreadingModel(final int numNetworkThreads, final int numCpuThreads, final int numDiskThreads) {

        // Each count must be at least 1.
        if (numNetworkThreads <= 0) {
            throw new IllegalArgumentException("numNetworkThreads <= 0");
        }
        if (numCpuThreads <= 0) {
            throw new IllegalArgumentException("numCpuThreads <= 0");
        }
        if (numDiskThreads <= 0) {
            throw new IllegalArgumentException("numDiskThreads <= 0");
        }

        mExecutors = new EnumMap<>(ExecutorType.class);
        // OVERLORD always has exactly one thread, so its tasks run one at a time.
        mExecutors.put(ExecutorType.OVERLORD, createExecutor(1));
        mExecutors.put(ExecutorType.NETWORK, createExecutor(numNetworkThreads));
        mExecutors.put(ExecutorType.CPU, createExecutor(numCpuThreads));
        mExecutors.put(ExecutorType.DISK, createExecutor(numDiskThreads));
    }

    @Override
    @Nonnull
    public ThreadPoolExecutor getExecutor(@Nonnull final ExecutorType type) {
        // Never null as long as the constructor puts every ExecutorType value.
        return mExecutors.get(type);
    }

    /**
     * Factory to have a consistent way of supplying different types of thread pools.
     * @param numThreads number of static allocated threads
     * @return init'd thread pool executor
     */
    private static ThreadPoolExecutor createExecutor(final int numThreads) {
        // Core and maximum size are equal and the queue is unbounded, so the pool never grows past
        // numThreads. Extra tasks wait in priority order, so tasks queued here must be Comparable.
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(
                numThreads,
                numThreads,
                60000L, TimeUnit.MILLISECONDS, //idle timeout
                new PriorityBlockingQueue<>());

        // With the 60000 ms (60 s) keep-alive, an idle pool drops to zero threads and starts new
        // ones on the next task.
        executor.allowCoreThreadTimeOut(true); //any threads idle for a long period of time will be removed
        return executor;
    }
}
