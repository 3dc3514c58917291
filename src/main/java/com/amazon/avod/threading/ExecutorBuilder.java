package com.amazon.avod.threading;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.internal.NamedThreadFactory;
import com.amazon.avod.threading.internal.ProfiledThreadPoolExecutor;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Builds a custom thread-pool with options to allow worker thread expiry after being idle. This
 * helps reduce the memory used by keeping threads alive. It may however incur some cost when
 * spawning new threads on demand.
 */
public class ExecutorBuilder {
    /**
     * With PRIORITY_BASED_FIFO, every queued Runnable must be Comparable, since the queue has no
     * comparator. Otherwise insertion throws ClassCastException.
     */
    public enum WorkerQueueType {
        /**
         * Standard FIFO-based work queue
         * @see {@link LinkedBlockingQueue}
         */
        FIFO {
            @Override
            @Nonnull
            /* package */ BlockingQueue<Runnable> newQueue() {
                return new LinkedBlockingQueue<Runnable>();
            }

            @Override
            @Nonnull
            /* package */ BlockingQueue<Runnable> newQueue(final int initialCapacity) {
                // This is a hard bound. Because core equals max, a submission that finds the queue
                // full goes to the rejection handler.
                return new LinkedBlockingQueue<Runnable>(initialCapacity);
            }
        },

        /**
         * Priority-based FIFO
         * @see {@link PriorityBlockingQueue}
         */
        PRIORITY_BASED_FIFO {
            @Override
            @Nonnull
            /* package */ BlockingQueue<Runnable> newQueue() {
                return new PriorityBlockingQueue<Runnable>();
            }

            @Override
            @Nonnull
            /* package */ BlockingQueue<Runnable> newQueue(final int initialCapacity) {
               // This is only an initial size. The queue grows without limit, so a full queue
               // never triggers rejection.
               return new PriorityBlockingQueue<Runnable>(initialCapacity);
            }
        };

        /**
         * Factory method to create a worker queue without any capacity given.
         */
        @Nonnull
        /* package */ abstract BlockingQueue<Runnable> newQueue();

        /**
         * Factory method to create a worker queue with the specified capacity.
         */
        @Nonnull
        /* package */ abstract BlockingQueue<Runnable> newQueue(final int initialCapacity);
    }

    /** Default core idle timeout value in milliseconds. */
    private static final long DEFAULT_CORE_THREAD_EXPIRY_MILLIS = 500;

    /**
     * If true, all instances of {@link ExecutorBuilder} will return the
     * {@link MoreExecutors#newDirectExecutorService() direct executor} for
     * {@link #newBuilder(String, String...) every builder} when
     * {@link ExecutorBuilder#buildTestFriendly() built}.
     */
    private static boolean sShouldRunSynchronously;

    private final String mName;
    private Profiler.TraceLevel mTraceLevel = Profiler.TraceLevel.INFO;
    private WorkerQueueType mWorkerQueueType = WorkerQueueType.FIFO;
    /**
     * Default is a single worker thread.
     */
    private int mThreadPoolSize = 1;
    private boolean mAllowCoreThreadExpiry = false;
    /**
     * The expiry time and unit are applied only when mAllowCoreThreadExpiry is true.
     */
    private long mCoreThreadExpiryTime = 0L;
    private TimeUnit mCoreThreadExpiryTimeUnit = TimeUnit.SECONDS;
    private boolean mIsVerboseTaskLoggingEnabled = false;
    private boolean mTraceRunnableNames = false;

    /**
     * The capacity is used only when mIncludeQueueCapacity is set. Otherwise the queue is
     * unbounded.
     */
    private int mQueueCapacity = 0;
    private boolean mIncludeQueueCapacity = false;
    /**
     * Default: rejected submissions throw RejectedExecutionException.
     */
    private RejectedExecutionHandler mRejectedExecutionHandler = new ThreadPoolExecutor.AbortPolicy();

    private ExecutorHook mExecutorHook;

    /**
     * Allow the pool to return {@link MoreExecutors#newDirectExecutorService() direct executors}
     * when built via {@link #buildTestFriendly()}. Should be called as early as possible in your
     * test environment.
     */
    public static void forceSynchronousExecution() {
        // Only ever set to true. It affects buildTestFriendly(), not build().
        sShouldRunSynchronously = true;
    }

    private ExecutorBuilder(@Nonnull final String name) {
        // Client should ensure that a name is always provided.
        mName = Preconditions.checkNotNull(name, "name");
    }

    public static ExecutorBuilder newBuilder(
            @Nonnull final String name,
            @Nullable final String... nameSuffixes) {

        Preconditions.checkNotNull(name, "name");

        // Format the ExecutorService' name as "Name[:Suffix1[:Suffix2[:...]]]"
        if ((nameSuffixes != null) && (nameSuffixes.length > 0)) {
            final StringBuilder nameBuilder = new StringBuilder(name);
            for (final String nameSuffix : nameSuffixes) {
                nameBuilder.append(":").append(nameSuffix);
            }

            return new ExecutorBuilder(nameBuilder.toString());
        } else {
            return new ExecutorBuilder(name);
        }
    }

    /**
     * Delegates to {@link #newBuilder(String, String...)} using the object's class simple name as
     * {@code name}. If the object is {@link Class a class}, delegates to
     * {@link #newBuilder(String, String...)} using the class simple name as {@code name}.
     */
    public static ExecutorBuilder newBuilderFor(
            @Nonnull final Object object,
            @Nullable final String... nameSuffixes) {

        Preconditions.checkNotNull(object, "object");

        // A Class argument is named after itself, not "Class":
        // newBuilderFor(ATVAndroidAsyncTask.class) gives "ATVAndroidAsyncTask". Anonymous classes
        // have an empty simple name.
        if (object instanceof Class) {
            final String simpleName = ((Class<?>) object).getSimpleName();

            return newBuilder(simpleName, nameSuffixes);
        } else {
        	final String simpleName = object.getClass().getSimpleName();
        	
            return newBuilder(simpleName, nameSuffixes);
        }
    }

    /** Sets the trace level for profiling. */
    public ExecutorBuilder withProfilerTraceLevel(@Nonnull final Profiler.TraceLevel traceLevel) {
        mTraceLevel = Preconditions.checkNotNull(traceLevel, "traceLevel");

        return this;
    }

    /** Sets the size for a thread-pool. */
    public ExecutorBuilder withFixedThreadPoolSize(@Nonnegative final int threadPoolSize) {
        // Zero and negative sizes are rejected.
        Preconditions.checkArgument(threadPoolSize > 0, "threadPoolSize <= 0 (%s)", threadPoolSize);

        mThreadPoolSize = threadPoolSize;

        return this;
    }

    /**
     * Enables worker thread expiry mode for the underlying thread-pool with a default time value.
     * Worker threads will be dropped if idle for too long. Default time value is to kill a worker
     * after it's idle for 500 millis.
     */
    @Nonnull
    public ExecutorBuilder withDefaultCoreThreadExpiry() {
        mCoreThreadExpiryTime = DEFAULT_CORE_THREAD_EXPIRY_MILLIS;
        mCoreThreadExpiryTimeUnit = TimeUnit.MILLISECONDS;

        mAllowCoreThreadExpiry = true;

        return this;
    }

    /**
     * Enables worker thread expiry mode for the underlying threadpool with a default time value
     * of 60 seconds. Worker threads will be dropped if idle for too long.
     */
    public ExecutorBuilder allowCoreThreadExpiry() {
        return allowCoreThreadExpiry(60, TimeUnit.SECONDS);
    }

    /**
     * Enables worker thread expiry mode for the underlying thread-pool with a timeout value
     * provided by the client. Worker threads will be dropped if idle for too long.
     */
    public ExecutorBuilder allowCoreThreadExpiry(
            @Nonnegative final long time,
            @Nonnull final TimeUnit timeUnit) {
    	
        // A time of 0 passes this check, but build() then throws, because ThreadPoolExecutor
        // requires a positive keep-alive once core threads may time out.
        Preconditions.checkArgument(time >= 0, "time < 0 (%s)", time);
        Preconditions.checkNotNull(timeUnit, "timeUnit");

        mAllowCoreThreadExpiry = true;
        mCoreThreadExpiryTime = time;
        mCoreThreadExpiryTimeUnit = timeUnit;

        return this;
    }

    /** Sets the type of worker queue. Default is standard FIFO. */
    public ExecutorBuilder withWorkerQueueType(@Nonnull final WorkerQueueType workerQueueType) {
        mWorkerQueueType = Preconditions.checkNotNull(workerQueueType, "workerQueueType");

        return this;
    }

    /** Enables verbose task logging. */
    public ExecutorBuilder withVerboseTaskLogging() {
        mIsVerboseTaskLoggingEnabled = true;

        return this;
    }

    /** Enables logging runnable names during tracing. */
    public ExecutorBuilder withRunnableNameTracing() {
        mTraceRunnableNames = true;

        return this;
    }

    /** Sets a fixed capacity queue. */
    public ExecutorBuilder withFixedQueueCapacity(final int queueCapacity) {
        mQueueCapacity = Preconditions2.checkPositive(queueCapacity, "queueCapacity");
        mIncludeQueueCapacity = true;

        return this;
    }

    /**
     * Sets the policy when the pool has exhausted all the threads and the queue has reached it's
     * max capacity.
     */
    public ExecutorBuilder withRejectedExecutionHandler(
            @Nonnull final RejectedExecutionHandler rejectedExecutionHandler) {
    	
        mRejectedExecutionHandler = Preconditions.checkNotNull(rejectedExecutionHandler, "rejectedExecutionHandler");

        return this;
    }

    /** Attaches an Executor hook. */
    public ExecutorBuilder withExecutorHook(@Nonnull final ExecutorHook executorHook) {
        mExecutorHook = Preconditions.checkNotNull(executorHook, "executorHook");

        return this;
    }

    /**
     * Returns a direct executor if synchronous execution was forced, otherwise delegates to
     * {@link #build()}.
     */
    public ExecutorService buildTestFriendly() {
        // Checked at build time, so forceSynchronousExecution must be called before the executor
        // is built.
        if (sShouldRunSynchronously) {
            return MoreExecutors.newDirectExecutorService();
        } else {
            return build();
        }
    }

    /**
     * Build an {@link ExecutorService} as per the parameters set.
     */
    public ThreadPoolExecutor build() {
    	
        final ThreadFactory threadFactory = NamedThreadFactory.newThreadFactory(mName);

        final BlockingQueue<Runnable> workerQueue;
        if (mIncludeQueueCapacity) {
            workerQueue = mWorkerQueueType.newQueue(mQueueCapacity);
        } else {
            workerQueue = mWorkerQueueType.newQueue();
        }

        // Core equals max, so the pool never grows past mThreadPoolSize and extra work waits in
        // the queue. The 0 keep-alive applies only to non-core threads, which cannot exist here.
        final ProfiledThreadPoolExecutor threadPoolExecutor = new ProfiledThreadPoolExecutor(
                // Core Thread-Pool Size - For most cases this shall be same as max thread-pool size
                mThreadPoolSize,
                // Max Thread-Pool Size - The actual thread-pool size.
                mThreadPoolSize,
                // timeout value defined in the timeunit below is passed down for worker thread
                // maintenance. This is used for sprung up threads in excess of the max thread-pool
                // size. It does not imply that core threads can also expire based on this time
                // value, in fact they can't. To allow for their expiry, we need to invoke
                // {@link ThreadPoolExecutor#allowCoreThreadTimeOut(boolean)} separately after
                // | threadPool |'s creation.
                0, TimeUnit.MILLISECONDS,
                workerQueue,
                threadFactory,
                mRejectedExecutionHandler,
                convertThreadNameToProfileTraceKey(mName),
                mTraceLevel,
                mIsVerboseTaskLoggingEnabled,
                Profiler.isIsFileLoggingEnabled(),
                mTraceRunnableNames,
                mExecutorHook);

        // If worker thread expiry is expected then update the corresponding ThreadPool instance
        // parameters.
        if (mAllowCoreThreadExpiry) {
            // Must run before allowCoreThreadTimeOut(true). That call throws unless the keep-alive
            // is already positive, and the constructor left it at 0.
            threadPoolExecutor.setKeepAliveTime(mCoreThreadExpiryTime, mCoreThreadExpiryTimeUnit);

            // This overrides the default behavior which never expires core threads.
            threadPoolExecutor.allowCoreThreadTimeOut(true /*allowCoreThreadTimeOut*/);
        }

        return threadPoolExecutor;
    }

    @Deprecated
    private static String convertThreadNameToProfileTraceKey(@Nonnull final String threadName) {
        // Example: "\"My_Pool-1\" " becomes "My:Pool:1".
        String profileTraceKey = threadName;

        // Some additional formatting in the absence of them actually being a reliable key.
        profileTraceKey = profileTraceKey.replace("\"", "")
                .replace("_", ":")
                .replace("-", ":")
                .trim();

        return profileTraceKey;
    }
}
