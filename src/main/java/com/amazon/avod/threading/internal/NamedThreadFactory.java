package com.amazon.avod.threading.internal;

import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nonnull;

/**
 * A thread factory that names each thread it builds with a common name 
 * followed by an increasing index. 
 */
public class NamedThreadFactory implements ThreadFactory {

    /** 
     * The set of all named threads that have been created, weakly referenced.
     */
    private static final Cache<Thread, String> NAMED_THREADS_CACHE = CacheBuilder.newBuilder().weakKeys().build();
    
    /**
     * The count of threads created thus far.
     */
    private final AtomicLong mThreadCount = new AtomicLong(0);

    /** The name to use for this thread. */
    private final String mThreadName; 
    
    /** The {@link ThreadFactory} that {@link Thread}s will ultimately be created by. */
    private final ThreadFactory mThreadFactory;

    /** The priority given to created {@link Thread}s. */
    private final int mThreadPriority;

    /**
     * Only positive priorities are accepted here. Values above Thread.MAX_PRIORITY fail later, in
     * setPriority() inside newThread().
     */
    NamedThreadFactory(final @Nonnull String threadName, final @Nonnull ThreadFactory threadFactory, int threadPriority) {
        this.mThreadName = Preconditions.checkNotNull(threadName, "threadName");
        Preconditions.checkArgument(threadPriority > 0, "threadPriority <=0 (%s)", threadPriority);
        mThreadPriority = threadPriority;
        this.mThreadFactory = Preconditions.checkNotNull(threadFactory, "threadFactory");        
    }
    
    /** 
     * Creates a newly named {@link Thread} factory with default internal factory, priority. The provided name will be "cleansed" automatically. 
     * 
     * @param threadName to use, with quotes and spaces removed, in the format of "threadName-{$threadIndex}".
     * @return newly created, named thread factory. 
     */
    public static @Nonnull ThreadFactory newThreadFactory(final @Nonnull String threadName) {
        // Only double quotes and spaces are removed. Example: "My \"Pool\"" becomes "MyPool".
        final String safeName = removeUnsafeThreadChars(threadName);
        return new NamedThreadFactory(safeName);
    }

    /**
     * Creates a newly named {@link Thread} factory with default internal factory, with specified priority. The provided name will be "cleansed" automatically.
     *
     * @param threadName to use, with quotes and spaces removed, in the format of "threadName-{$threadIndex}".
     * @param threadPriority the priority for threads which are created. Must be >0. See {@link Thread} for possible values.
     * @return newly created, named thread factory.
     */
    public static @Nonnull ThreadFactory newThreadFactory(final @Nonnull String threadName, final int threadPriority) {
        final String safeName = removeUnsafeThreadChars(threadName);
        return new NamedThreadFactory(safeName, threadPriority);

    }

    /** Removes quotes and spaces from the thread name. */
    @Deprecated
    private static String removeUnsafeThreadChars(final @Nonnull String threadName) {
        return threadName.replace("\"", "").replace(" ", "");
    }

    /**
     * Creates a named threadfactory with a default internal {@link ThreadFactory}.
     * 
     * @param threadName to use for the threads in this factory.
     */
    NamedThreadFactory(final @Nonnull String threadName) {
        this(threadName, Executors.defaultThreadFactory(), Thread.NORM_PRIORITY);
    }

    /**
     * Convenience constructor with specified priority.
     *
     * @param threadName to use
     * @param threadPriority to use
     */
    NamedThreadFactory(final @Nonnull String threadName, final int threadPriority) {
        this(threadName, Executors.defaultThreadFactory(), threadPriority);
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        final Thread thread = this.mThreadFactory.newThread(runnable); 
        // Indexes are per factory and start at 0. Example: "Net-0", "Net-1".
        thread.setName(String.format(Locale.US, "%s-%s", this.mThreadName, this.mThreadCount.getAndIncrement()));
        // Weak keys drop a thread once it becomes unreachable, and they compare by identity. The
        // value is never read.
        NAMED_THREADS_CACHE.put(thread, "NotNeeded");

        // Avoid overriding the underlying thread factory if we are not setting the priority away from default. Setting the same
        // priority as the default may behave differently than not doing anything.
        if (mThreadPriority != Thread.NORM_PRIORITY) {
            thread.setPriority(this.mThreadPriority);
        }

        return thread;
    }

    /**
     * Get a set of all the named threads created so far that are still referenced. 
     * 
     * @return {@link Set} of all the named threads created by {@link NamedThreadFactory}.
     */
    public static @Nonnull Set<Thread> getAllNamedThreads() {
        // This is a live view of the cache, not a copy. Threads can vanish from it after garbage
        // collection.
        return NAMED_THREADS_CACHE.asMap().keySet();
    }
}
