package com.amazon.avod.media.framework.retry;

import javax.annotation.Nullable;

/**
 * Gives the parameter of the next try of an {@link UpdatableRetriableCall}.
 *
 * @param <T> Result type of the call.
 * @param <P> Parameter type of the call.
 */
public interface RetryUpdater<T, P> {
    /**
     * @param result The result of the failed try, or null if it threw.
     * @return the parameter for the next try, or null to keep the current one
     */
    @Nullable
    P onRetry(@Nullable T result);
}
