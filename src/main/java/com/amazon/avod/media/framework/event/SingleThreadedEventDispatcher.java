/*
 * Event dispatcher whose Guava AsyncEventBus delivers events to subscribers on one worker thread
 * rather than on the posting thread. The public constructor builds that one-thread executor, the
 * private one binds the bus and the executor together, and shutdown stops both.
 */
package com.amazon.avod.media.framework.event;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.ExecutorBuilder;
import com.amazon.avod.util.Throwables2;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.SubscriberExceptionContext;
import com.google.common.eventbus.SubscriberExceptionHandler;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;

/**
 * Specialized event dispatcher, that runs all events on a 
 * separate single thread.
 */
public class SingleThreadedEventDispatcher extends EventDispatcher {
    
    private final ExecutorService mExecutor;

    public SingleThreadedEventDispatcher(@Nonnull final String name) {
        this(
                ExecutorBuilder.newBuilderFor(SingleThreadedEventDispatcher.class, name)
                               .withFixedThreadPoolSize(1)
                               .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
                               .allowCoreThreadExpiry().build());
    }

    private SingleThreadedEventDispatcher(@Nonnull final ExecutorService executor) {
        // Exceptions thrown by subscribers on the worker thread go to RuntimeExceptionPropagator
        // instead of the bus's default handling.
        super(new AsyncEventBus(executor, new RuntimeExceptionPropagator()));
        mExecutor = executor;
    }

    /*
     * (non-Javadoc)
     * @see com.amazon.avod.media.framework.event.EventDispatcher#shutdown()
     */
    @Override
    public void shutdown() {
        super.shutdown();
        // Listeners are unregistered first, so later posts reach no subscriber; stopping the
        // executor does not interrupt a delivery already running.
        mExecutor.shutdown();
    }

    private static class RuntimeExceptionPropagator implements SubscriberExceptionHandler {

        @Override
        public void handleException(@Nonnull final Throwable exception, @Nonnull SubscriberExceptionContext context) {
            // Reports the exception's cause when it has one, otherwise the exception itself.
            Throwable throwable = exception.getCause();
            throwable = throwable != null ? throwable : exception;
            Throwables2.propagateIfWeakMode(throwable);
        }
    }
}
