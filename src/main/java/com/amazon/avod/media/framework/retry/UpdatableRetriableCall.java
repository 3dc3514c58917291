package com.amazon.avod.media.framework.retry;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <code>UpdatableRetriableCall</code> is a subclass of <code>RetriableCall</code> which
 * allows the call parameters to be updated between retries. This is useful
 * for example when an object (such as a connection) needs to be closed and reopened.
 * 
 * To use an <code>UpdatableRetriableCall</code>, the underlying call should
 * implement the <code>UpdatableCallable</code> interface.
 * 
 * @param <T> The return type of the Callable.
 * @param <P> The type of the parameters of the Callable.
 */
public class UpdatableRetriableCall <T, P> extends RetriableCall<T> {

    /**
     * Kept here because the base class receives null. performCall must stay overridden.
     */
    private final UpdatableCallable<T, P> mCallable;
    private final RetryUpdater<T, P> mUpdater;
    private P mParam;

    /**
     * Constructs a <code>UpdatableRetriableCall</code> object.
     * 
     * @param callable
     *          <code>UpdatableCallable</code> method which needs retry behavior.
     * @param retryPolicy
     *          Retry policy for this <code>Callable</code>.
     * @param tryCount
     *          Number of times the retry policy will be used before this method call will fail.
     * @param retryListener
     *          Delegate responding to retry events.
     * @param param
     *          Initial param to pass to <code>UpdatableCallable</code>.
     * @param updater
     *          Callback called at the start of a subsequent retry for this call.
     *          Allows updating of the call parameters. Can be null for no updating.
     * @param retryDelayBackoffMilliseconds
     *          Time in milliseconds after the nth failed try to delay before nth + 1 try.
     */
    public UpdatableRetriableCall(@Nonnull final UpdatableCallable<T, P> callable,
            @Nonnull final RetryPolicy<T> retryPolicy,
            final int tryCount,
            @Nullable final RetryListener<T> retryListener,
            final P param,
            @Nullable final RetryUpdater<T, P> updater,
            final int retryDelayBackoffMilliseconds) {

        // The base callable is null. Only the overridden performCall issues the call.
        super(null, retryPolicy, tryCount,
                retryListener, retryDelayBackoffMilliseconds);

        mCallable = callable;
        mParam = param;
        mUpdater = updater;
    }


    /**
     * Makes the actual call method.
     *
     * @param param
     *            The parameter to pass to the Callable method
     * @return T
     *          Return value of the method
     * @throws Exception
     *            Exceptions are only thrown if specified {@link RetryPolicy} dictates no further
     *            retries. Otherwise, exceptions will be suppressed with the assumption retries are
     *            expected to be able to handle the same.
     */
    public T call(@Nullable final P param) throws Exception {
        // Replaces the parameter for this run. The state lives on the instance, so concurrent
        // calls share mParam.
        mParam = param;
        return call();
    }

    @Override
    protected T performCall() throws Exception {
        return mCallable.call(mParam);
    }

    @Override
    protected RetryCode onRetry(@Nullable final T result,
                                @Nullable final Exception exception,
                                final int retryAttempt) {
        // The listener runs first. The updater still runs even when the listener returns STOP.
        final RetryCode code = super.onRetry(result, exception, retryAttempt);
        if (mUpdater != null) {
            final P param = mUpdater.onRetry(result);
            // A null from the updater keeps the previous parameter for the next try.
            if (param != null) {
                mParam = param;
            }
        }

        return code;
    }
}
