package com.amazon.avod.media.framework.retry;

/**
 * Decides whether a {@link RetriableCall} tries its call again.
 *
 * @param <T> Result type of the call.
 */
public interface RetryPolicy<T> {
    /**
     * @return true to retry after the call threw the given exception
     */
    boolean shouldRetryOnException(Exception exception);

    /**
     * @return true to retry after the call returned the given result
     */
    boolean shouldRetryWithResult(T result);
}
