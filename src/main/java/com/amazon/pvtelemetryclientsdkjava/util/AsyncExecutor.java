package com.amazon.pvtelemetryclientsdkjava.util;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executors;

/**
 * Provides background asynchronous execution for SDK internal operations using Guava's ListeningExecutorService.
 */
public class AsyncExecutor {
    
    /**
     * Cached pool: threads are created on demand and idle ones reused, with no upper bound; every
     * caller shares this one pool.
     */
    private static final ListeningExecutorService INSTANCE = 
        MoreExecutors.listeningDecorator(Executors.newCachedThreadPool());
    
    private AsyncExecutor() {}
    
    /**
     * Gets the singleton instance of the background executor
     */
    public static ListeningExecutorService getInstance() {
        return INSTANCE;
    }
    
    /**
     * Shuts down the executor service
     */
    public static void shutdown() {
        // The instance is final and never replaced, so after this call it rejects new tasks for
        // the rest of the process.
        INSTANCE.shutdown();
    }
}
