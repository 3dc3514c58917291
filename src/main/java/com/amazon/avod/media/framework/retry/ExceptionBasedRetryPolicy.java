package com.amazon.avod.media.framework.retry;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Specifies a retry policy to be used by RetriableCall in case of exceptions.
 */
public class ExceptionBasedRetryPolicy<T> implements RetryPolicy<T> {
    private final List<Class<? extends Exception>> mRetriableExceptionClasses;

    /**
     * Constructs a retry policy from the given list of retriable exception classes.
     */
    public ExceptionBasedRetryPolicy(@Nonnull final List<Class<? extends Exception>>  retriableExceptionClasses) {
        // The list is stored as given, not copied, so later changes to it alter matching. An empty
        // list never retries on exceptions.
        mRetriableExceptionClasses = retriableExceptionClasses;
    }

    @Override
    public boolean shouldRetryOnException(final Exception ex) {
        return isRetriableException(ex);
    }

    @Override
    public boolean shouldRetryWithResult(final T result) {
        // A returned value never triggers a retry, so any result ends the loop.
        return false;
    }

    private boolean isRetriableException(final Exception ex) {
        final Class<? extends Exception> exClazz = ex.getClass();
        for (final Class<? extends Exception> retriableClazz : mRetriableExceptionClasses) {
            // Subclasses match too: listing IOException also retries FileNotFoundException.
            if (retriableClazz.isAssignableFrom(exClazz)) {
                return true;
            }
        }
        return false;
    }
}
