/*
 * One try of a retried operation, taking the parameter that a RetryUpdater may have replaced since
 * the previous try.
 */
package com.amazon.avod.media.framework.retry;

/**
 * A call taking a parameter that may change between the tries of an {@link UpdatableRetriableCall}.
 *
 * @param <T> Result type of the call.
 * @param <P> Parameter type of the call.
 */
public interface UpdatableCallable<T, P> {
    T call(P param) throws Exception;
}
