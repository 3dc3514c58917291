/*
 * Supplies the HTTP client with four thread pools (overlord, network, CPU and disk), all built
 * eagerly in the constructor and then looked up by executor type. Each pool has a fixed size, a
 * priority-based FIFO worker queue and critical-level profiler tracing, and lets its core threads
 * expire when idle. Every caller of a given type shares the same executor for the life of this
 * model.
 */
package com.amazon.avod.http;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.ExecutorBuilder;
import com.amazon.bolthttp.ThreadingModel;

import java.util.EnumMap;
import java.util.concurrent.ThreadPoolExecutor;

public class ProfiledThreadingModel implements ThreadingModel {

	/**
	 * Filled once in the constructor and only read after that.
	 */
	private final EnumMap<ExecutorType, ThreadPoolExecutor> mExecutors = new  EnumMap<>(ExecutorType.class);
	
	/**
	 * Passed with each pool's own suffix to ExecutorBuilder for naming threads.
	 */
	private static final String THREAD_NAME_PREFIX = "Http";
	private static final int OVERLORD_THREAD_COUNT = 1;
	private static final int NETWORK_THREAD_COUNT = 4;
	private static final int CPU_THREAD_COUNT = 2;
	private static final int DISK_THREAD_COUNT = 2;
	
	public ProfiledThreadingModel() {
		// A single overlord thread; unlike the other pools, it does not trace runnable names.
		mExecutors.put(ExecutorType.OVERLORD, 
				ExecutorBuilder.newBuilder(THREAD_NAME_PREFIX, "Overlord").withFixedThreadPoolSize(OVERLORD_THREAD_COUNT)
				.withWorkerQueueType(ExecutorBuilder.WorkerQueueType.PRIORITY_BASED_FIFO)
				.withProfilerTraceLevel(Profiler.TraceLevel.CRITICAL)
				.allowCoreThreadExpiry()
				.build());
		mExecutors.put(ExecutorType.NETWORK,
				ExecutorBuilder.newBuilder(THREAD_NAME_PREFIX, "Network").withFixedThreadPoolSize(NETWORK_THREAD_COUNT)
				.withWorkerQueueType(ExecutorBuilder.WorkerQueueType.PRIORITY_BASED_FIFO)
				.withProfilerTraceLevel(Profiler.TraceLevel.CRITICAL)
				.withRunnableNameTracing()
				.allowCoreThreadExpiry()
				.build());
		mExecutors.put(ExecutorType.CPU,
				ExecutorBuilder.newBuilder(THREAD_NAME_PREFIX, "CPU").withFixedThreadPoolSize(CPU_THREAD_COUNT)
				.withWorkerQueueType(ExecutorBuilder.WorkerQueueType.PRIORITY_BASED_FIFO)
				.withProfilerTraceLevel(Profiler.TraceLevel.CRITICAL)
				.withRunnableNameTracing()
				.allowCoreThreadExpiry()
				.build());
		mExecutors.put(ExecutorType.DISK,
				ExecutorBuilder.newBuilder(THREAD_NAME_PREFIX, "Disk").withFixedThreadPoolSize(DISK_THREAD_COUNT)
				.withWorkerQueueType(ExecutorBuilder.WorkerQueueType.PRIORITY_BASED_FIFO)
				.withProfilerTraceLevel(Profiler.TraceLevel.CRITICAL)
				.withRunnableNameTracing()
				.allowCoreThreadExpiry()
				.build());
	}
	
	@Override
	public ThreadPoolExecutor getExecutor(final ExecutorType type) {
		// EnumMap returns null for any type not put in the constructor.
		return mExecutors.get(type);
	}
}
