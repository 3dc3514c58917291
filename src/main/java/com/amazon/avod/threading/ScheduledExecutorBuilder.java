package com.amazon.avod.threading;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.internal.NamedThreadFactory;
import com.amazon.avod.threading.internal.ProfiledScheduledThreadPoolExecutor;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>Builds a ScheduledExecutor which is instrumented for debug and profiling purposes. It also
 * makes it easier to configure the desired properties of the thread pool. For example to request
 * a thread-pool with 5 threads, you could use the following code:
 *
 * <pre class="code">
 * ScheduledExecutorService scheduledExecuter = ScheduledExecutorBuilder.newBuilder("MyExecutor")
 *         .withFixedThreadPoolSize(5).build();
 * </pre>
 * </p>
 */
public class ScheduledExecutorBuilder {
    
    /**
     * Used only by withDefaultCoreThreadExpiry and always read as milliseconds, so an idle core
     * thread may exit after 500 ms.
     */
    private static final long DEFAULT_CORE_THREAD_EXPIRY_MILLIS = 500L;
    
    private final String mName;
    private int mThreadPoolSize;
    private int mThreadPriority;
    private Profiler.TraceLevel mTraceLevel = Profiler.TraceLevel.INFO;
    private boolean mAllowCoreThreadExpiry = false;
    private long mCoreThreadExpiryTimeQuantity = 0l;
    private TimeUnit mCoreThreadExpiryTimeUnit = TimeUnit.SECONDS;
    private RejectedExecutionHandler mRejectedExecutionHandler;

    /**
     * Initializes a new {@code ScheduledExecutorBuilder}. Each thread in the pool will have the
     * specified name.
     *
     * @param name The name of this thread pool.
     */
    private ScheduledExecutorBuilder(@Nonnull final String name) {
        // Defaults are one thread at normal priority, INFO tracing, core threads that never
        // expire, and no rejection handler, so the executor keeps its own.
        mThreadPoolSize = 1;
        mThreadPriority = Thread.NORM_PRIORITY;
        mName = Preconditions.checkNotNull(name, "name");
    }
    
    /**
     * Get a {@code ScheduledExecutorBuilder} to build an executor with the specified name.
     * <p>
     *   If only an {@link Object} context is known, use
     *   {@link ScheduledExecutorBuilder#newBuilderFor(Object, String...)} instead.
     * </p>
     * <p><b>warning: </b>Do <b>not</b> rely on the names of these executor threads to be a
     * specific value. The naming convention is internal and may change without warning.
     * </p>
     *
     * @param name The main content of the name to be used for each thread in this thread pool.
     * @param subNamePieces An optional list of additional names to append to the name. Each piece
     *            is appended to the {@code name} argument with a ":" separator.
     * @return A thread pool builder using the {@code name} specified.
     */
    public static ScheduledExecutorBuilder newBuilder(@Nonnull final String name,
                                                      @Nullable final String ... subNamePieces) {
        Preconditions.checkNotNull(name, "name");
        // A null or empty varargs array leaves the name as given. Otherwise each piece is joined
        // with ":", so newBuilder("Player", "Audio", "1") names the pool "Player:Audio:1". A null
        // piece is appended as the text "null".
        if (subNamePieces == null || subNamePieces.length == 0) {
            return new ScheduledExecutorBuilder(name);
        } else {
            StringBuilder allStringPieces = new StringBuilder(name);
            for (String piece : subNamePieces) {
                allStringPieces.append(":").append(piece);
            }
            return new ScheduledExecutorBuilder(allStringPieces.toString());
        }
    }
    
    /**
     * Get a {@code ScheduledExecutorBuilder} to build an executor with the specified name. This is
     * a convenience method for using from an instance context.
     * <p><b>warning: </b>Do <b>not</b> rely on the names of these executor threads to be a
     * specific value. The naming convention is internal and may change without warning.
     * </p>
     *
     * @param nameObject The object to be used to extract class name, if it is not a {@link String},
     *        to be used as the name of the executor created. This may be
     *        a {@link String} or {@link Class} or some other {@link Object} instance
     *        (possibly {@code this}), in which case the simple name is used for the class name
     *        portion.
     * @param subNamePieces An optional list of additional names to append to the name. Each piece
     *        is appended with a ":" separator.
     * @return A thread pool builder using the name extracted from {@code nameObject}
     */
    public static ScheduledExecutorBuilder newBuilderFor(@Nonnull final Object nameObject,
                                                         @Nullable final String ...subNamePieces) {
        Preconditions.checkNotNull(nameObject, "object");
        final String mainPortionOfName;
        // A String is used as is, a Class gives its simple name, and any other object gives the
        // simple name of its runtime class.
        if (nameObject instanceof String) {
            mainPortionOfName = (String) nameObject;
        } else if (nameObject instanceof Class<?>) {
            mainPortionOfName = ((Class<?>) nameObject).getSimpleName();
        } else {
            mainPortionOfName = nameObject.getClass().getSimpleName();
        }
        // Anonymous classes have an empty simple name. Passing an anonymous instance, or an empty
        // string, therefore fails here with IllegalArgumentException instead of producing a pool
        // with a blank name.
        Preconditions.checkArgument(!mainPortionOfName.isEmpty());
        return newBuilder(mainPortionOfName, subNamePieces);
    }

    /**
     * Sets the number of threads contained in the thread pool. This must be a
     * positive value.
     *
     * @param threadPoolSize The size of the thread pool. If not specified, this value
     *            defaults to 1.
     * @return This builder instance.
     */
    public ScheduledExecutorBuilder withFixedThreadPoolSize(@Nonnegative final int threadPoolSize) {
        // Zero and negative sizes throw IllegalArgumentException. The value becomes the fixed core
        // pool size handed to the executor.
        Preconditions.checkArgument(threadPoolSize > 0, "threadPoolSize <= 0 (%s)", threadPoolSize);
        mThreadPoolSize = threadPoolSize;
        return this;
    }

    /**
     * <p>Sets the priority requested for the threads in the thread pool, with any value between
     * {@link Thread#MIN_PRIORITY} and {@link Thread#MAX_PRIORITY}.</p>
     *
     * <p><b>Notes:</b><br />
     * The higher priority threads are not guaranteed to run before lower priority ones. The OS can
     * decide to schedule threads differently. This priority should not be used for
     * synchronization.</p>
     *
     * @param threadPriority The new priority for the thread (scale of 1-10). If not specified, this
     *            value defaults to {@link Thread#NORM_PRIORITY}.
     * @return This builder instance.
     */
    public ScheduledExecutorBuilder withThreadPriority(final int threadPriority) {
        // Zero and negative priorities throw IllegalArgumentException. Any other value goes to
        // NamedThreadFactory unchanged.
        Preconditions.checkArgument(threadPriority > 0, "threadPriority <=0 (%s)", threadPriority);
        mThreadPriority = threadPriority;
        return this;
    }

    /**
     * Sets the trace level that this thread pool uses for profiling.
     *
     * @param traceLevel The desired trace level.  Defaults to {@link Profiler.TraceLevel#INFO}.
     * @return This builder instance.
     */
    public ScheduledExecutorBuilder withProfilerTraceLevel(@Nonnull final Profiler.TraceLevel traceLevel) {
        mTraceLevel = Preconditions.checkNotNull(traceLevel, "traceLevel");
        return this;
    }

    /**
     * Sets the handler for rejected tasks that will be used by the underlying
     * {@link ScheduledThreadPoolExecutor} built.
     *
     * @param rejectedExecutionHandler The handler to be used when Runnables cannot be accepted
     *             for execution by built {@link ScheduledThreadPoolExecutor}. If not specified,
     *             the default rejected execution handler is {@link ScheduledThreadPoolExecutor.AbortPolicy}.
     * @return This builder instance.
     */
    public ScheduledExecutorBuilder withRejectedExecutionHandler(@Nonnull final RejectedExecutionHandler rejectedExecutionHandler) {
        mRejectedExecutionHandler = Preconditions.checkNotNull(rejectedExecutionHandler,
                "traceLevel");
        return this;
    }

    /**
     * Configure the executor to permit the core threads to timeout, using a default timeout
     * to allow the pool to contract when not in use. This is equivalent to calling
     * {@link #allowCoreThreadExpiry(long, TimeUnit)} with a value of
     * {@value #DEFAULT_CORE_THREAD_EXPIRY_MILLIS} {@link TimeUnit#MILLISECONDS}.
     *
     * @return This builder instance.
     */
    @Nonnull
    public ScheduledExecutorBuilder withDefaultCoreThreadExpiry() {
        // The unit is reset together with the quantity because the fields may hold values from an
        // earlier allowCoreThreadExpiry call. The last call wins.
        mCoreThreadExpiryTimeQuantity = DEFAULT_CORE_THREAD_EXPIRY_MILLIS;
        mCoreThreadExpiryTimeUnit = TimeUnit.MILLISECONDS;
        mAllowCoreThreadExpiry = true;
        return this;
    }

    /**
     * Permit core threads to timeout, given a timeout quantity and units.
     *
     * @return This builder instance.
     */
    public ScheduledExecutorBuilder allowCoreThreadExpiry(@Nonnegative final long time,
                                                          @Nonnull final TimeUnit timeUnit) {
        // Negative times and null units fail here, before any executor exists. Repeated calls
        // overwrite earlier values.
        mCoreThreadExpiryTimeQuantity = Preconditions2.checkNonNegative(time, "time");
        mCoreThreadExpiryTimeUnit = Preconditions.checkNotNull(timeUnit, "timeUnit");
        mAllowCoreThreadExpiry = true;
        return this;
    }

    /**
     * Builds the thread pool using the settings specified.
     *
     * @return A valid executor based on all of the properties specified.
     */
    public ScheduledThreadPoolExecutor build() {
        // Every thread the pool creates takes its name and priority from this factory.
        ThreadFactory threadFactory = NamedThreadFactory.newThreadFactory(mName, mThreadPriority);
        
        // The file-logging flag is read once, when build runs. A later change does not reach this
        // executor.
        ScheduledThreadPoolExecutor executor =
                new ProfiledScheduledThreadPoolExecutor(
                mThreadPoolSize,
                threadFactory,
                mName,
                mTraceLevel,
                Profiler.isIsFileLoggingEnabled());

        // Without this block, core threads stay alive until the executor is shut down.
        if (mAllowCoreThreadExpiry) {
            // The keep-alive time must be set before the timeout is enabled.
            // allowCoreThreadTimeOut(true) throws IllegalArgumentException while the keep-alive
            // time is not positive.
            executor.setKeepAliveTime(mCoreThreadExpiryTimeQuantity, mCoreThreadExpiryTimeUnit);
            executor.allowCoreThreadTimeOut(true);
        }

        // Null means no handler was supplied, so the executor keeps the handler it was constructed
        // with.
        if (mRejectedExecutionHandler != null) {
            executor.setRejectedExecutionHandler(mRejectedExecutionHandler);
        }

        return executor;
    }
    
    /**
     * Builds the thread pool using the settings specified, but returns a Guava wrapped executor
     * for convenience.
     *
     * @return A valid executor based on all of the properties specified.
     *
     * @see ScheduledExecutorBuilder#build() for more details.
     */
    public ListeningScheduledThreadPoolExecutor buildListeningExecutor() {
        // Each call builds a new executor. The underlying pool is then reachable only through the
        // wrapper.
        return new ListeningScheduledThreadPoolExecutor(MoreExecutors.listeningDecorator(build()));
    }
}
