package com.amazon.avod.threading.internal;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;

/**
 * A utility class to help process exceptions from background runnables.
 */
public class BackgroundExceptionProcessor {
    /**
     * Some {@link Runnable}s are also {@link Future}s representing their potential completion. 
     * This method will re-throw an exception wrapped in an {@link ExecutionException}, 
     * if it is a {@link RuntimeException} or {@link Error}, so that it can be properly routed off the 
     * background thread.
     */
    public static void handleBackgroundExceptionIfNecessary(final @Nonnull Runnable runnable) {
        // Tasks from submit() and schedule() are Futures that catch their own exceptions.
        // afterExecute then sees no Throwable, so the failure is dug out here.
        if (runnable instanceof Future<?>) {
            rethrowRuntimeExceptionFromFutureRunnable(runnable);
        }
    }
    
    /** 
     * If the {@link Runnable} is a completed {@link Future}, this will attempt to detect the exception and re-throw. 
     * 
     * <p>
     * Exposed for testing.
     */
    static void rethrowRuntimeExceptionFromFutureRunnable(final @Nonnull Runnable runnable) {
        try {
            final Future<?> f = (Future<?>) runnable;
            // Only completed futures are queried, so get() never blocks here. A periodic task that
            // is not done is skipped.
            if (f.isDone()) {
                f.get();
            }
        } catch (final CancellationException ce) {
            // Swallow
        } catch (final ExecutionException ee) {
            // A cause that is a checked exception, or a missing cause, falls through every branch
            // and is dropped.
            Throwable inner = ee;
            
            // Unwrap the direct cause, if any.
            if (ee.getCause() != null) {
                inner = ee.getCause();
            }
            
            if (inner instanceof CancellationException) {
                // Swallow cancellations.
            } else if (inner instanceof RuntimeException) {
                throw (RuntimeException) inner;
            } else if (inner instanceof Error) {
                throw (Error) inner;
            }
        } catch (final InterruptedException ie) {
            // Proceed
            Thread.currentThread().interrupt();
        }
    }
}
