package com.amazon.avod.media.framework.retry;

import com.amazon.avod.util.PlayerDLog;

import java.util.concurrent.Callable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Class that provides retry logic for a method call defined by <code>Callable{T}</code> interface.
 *
 * @param <T>
 *          Generic type that the <code>Callable</code> method returns.
 */
public class RetriableCall <T> {
    /**
     * Default per-try delay step: waits are 500 ms after try 1, then 1000 ms after try 2.
     */
    private static final int DELAY_FACTOR_MILLISECONDS = 500;
    protected static final int DEFAULT_TRY_COUNT = 3;

    private final RetryPolicy<T> mRetryPolicy;
    private final Callable<T> mCallable;
    /**
     * Total attempts including the first, not extra retries. With 3 there are at most 3 calls and
     * 2 delays. A value of 1 or less ends after the first try.
     */
    private final int mTryCount;
    private final RetryListener<T> mRetryNotifier;
    private final int mRetryDelayBackoff;

    /**
     * Shared by the delay wait and stopRetrying, so a stop can wake a pending delay.
     */
    private final Object mSyncObject = new Object();

    private boolean mIsCancelled = false;

    /**
     * Constructs a <code>RetriableCall</code> object.
     *
     * @param callable
     *          Callable method which needs retry behavior.
     * @param retryPolicy
     *          Retry policy for this <code>Callable</code>.
     * @param tryCount
     *          Number of times the retry policy will be used before this method call will fail.
     * @param retryNotifier
     *          Delegate responding to retry events.
     * @param retryDelayBackoff
     *          Time in milliseconds after the nth failed try to delay before nth + 1 try.
     */
    public RetriableCall(@Nonnull final Callable<T> callable,
                         @Nonnull final RetryPolicy<T> retryPolicy,
                         final int tryCount,
                         @Nullable final RetryListener<T> retryNotifier,
                         final int retryDelayBackoff) {
        mRetryPolicy = retryPolicy;
        mCallable = callable;
        mTryCount = tryCount;
        mRetryNotifier = retryNotifier;
        mRetryDelayBackoff = retryDelayBackoff;
    }

    /**
     * Constructs a <code>RetriableCall</code> object with default retry count and time before retry.
     *
     * @param callable
     *          Callable method which needs retry behavior.
     * @param retryPolicy
     *          Retry policy for this <code>Callable</code>.
     */
    public RetriableCall(@Nonnull final Callable<T> callable,
                         @Nonnull final RetryPolicy<T> retryPolicy) {
        this(callable, retryPolicy, null);
    }

    /**
     * Constructs a <code>RetriableCall</code> object with default retry count and time before retry.
     *
     * @param callable
     *          Callable method which needs retry behavior.
     * @param retryPolicy
     *          Retry policy for this <code>Callable</code>.
     * @param retryNotifier
     *          Delegate responding to retry events.
     */
    public RetriableCall(@Nonnull final Callable<T> callable,
                         @Nonnull final RetryPolicy<T> retryPolicy,
                         @Nullable final RetryListener<T> retryNotifier) {
        this(callable, retryPolicy, DEFAULT_TRY_COUNT, retryNotifier, DELAY_FACTOR_MILLISECONDS);
    }

    /**
     * In case an exception is thrown, set the canceled status of this RetriableCall so
     * that we won't retry it again.
     */
    public void stopRetrying() {
        // Setting the flag and notifying under the same monitor means a waiting delay sees the
        // stop. A try already running is not interrupted.
        synchronized (mSyncObject) {
            mIsCancelled = true;
            // cause the call to return if it is waiting for a retry
            mSyncObject.notify();
        }
    }

    /**
     * Execute the method with all the specified retry logic.
     * @return T
     *          Return type T has the same type as the specified <code>Callable</code>;
     *          null if retrying was stopped.
     * @throws Exception
     *            Exceptions are only thrown if specified {@link RetryPolicy} dictates no further
     *            retries. Otherwise, exceptions will be suppressed with the assumption retries are
     *            expected to be able to handle the same.
     * @throws RetryStopException
     *            Throws RetryStopException if a stop retry code is received
     */
    public T call() throws Exception {
        int tryCount = 0;
        T result = null;

        // Checked before every try. Once cancelled, call returns null rather than a result or
        // exception.
        while (!mIsCancelled) {
            Exception lastException = null;
            // Cleared so a value from an earlier try is never reported for a try that threw.
            result = null;

            tryCount++;

            try {
                // try to perform the call
                result = performCall();
            }  catch (final Exception ex) {
                lastException = ex;
            }

            // The policy is consulted only while tries remain. The final try's result or exception
            // is returned or thrown as is.
            if (tryCount < mTryCount) {
                final RetryPolicy<T> policy = mRetryPolicy;
                final boolean shouldRetry;

                if (lastException != null) {
                    if (policy.shouldRetryOnException(lastException)) {
                        PlayerDLog.warnf("Caught exception during retriable operation (%s), try (%d/%d), retrying", lastException, tryCount, mTryCount);
                        shouldRetry = true;
                    } else {
                        PlayerDLog.warnf("Unhandled exception type caught during retriable operation (%s), aborting", lastException);
                        // A non-retriable exception is rethrown at once, even with tries left.
                        throw lastException;
                    }
                } else {
                    if (policy.shouldRetryWithResult(result)) {
                        PlayerDLog.warnf("Policy dictates retry for retriable operation based on result: %s, try (%d/%d), retrying", result, tryCount, mTryCount);
                        shouldRetry = true;
                    } else {
                        shouldRetry = false;
                    }
                }

                if (shouldRetry) {
                    // The listener runs before the delay, so STOP aborts without waiting.
                    final RetryCode retryCode = onRetry(result, lastException, tryCount);
                    // If should stop was returned then do not retry.
                    if (RetryCode.STOP.equals(retryCode)) {
                        PlayerDLog.warnf("Received stop retry code, aborting retries");
                        throw new RetryStopException("Received stop retry code, aborting retries");
                    }
                    // Receives the number of tries done so far, so the wait grows with each
                    // failure.
                    delayForTry(tryCount);
                    continue;
                }
                // The policy accepted the result, so no further tries are made.
                return result;
            }

            // Stop trying at this point
            if (lastException != null) {
                PlayerDLog.warnf("Caught exception during retriable operation (%s), (%d/%d) tries completed, aborting", lastException, tryCount, mTryCount);
                throw lastException;
            }
            PlayerDLog.logf("Returning last result (%s) from retriable operation, (%d/%d) tries completed", result, tryCount, mTryCount);
            return result;
        }

        // Reached only after stopRetrying.
        return null;
    }

    /**
     * Delay before next try in case of failures.
     * @param tryCount
     *            The number of retries done in this <code>RetriableCall</code>.
     */
    protected void delayForTry(final int tryCount) throws InterruptedException {
        // Computed in int milliseconds. A product of 0 skips the wait, since wait(0) would block
        // until notified.
        final int waitDelay = mRetryDelayBackoff * tryCount;
        if (waitDelay == 0) {
            return;
        }
        synchronized (mSyncObject) {
            // wait releases the monitor, which lets stopRetrying enter and end the delay early.
            mSyncObject.wait(waitDelay);
        }
    }

    /**
     * Delay before next try in case of failures.
     * @param millis
     *            The number of ms to wait on
     */
    void delayForTry(final long millis) throws InterruptedException {
        // Takes the delay directly in milliseconds, with no multiplication by the backoff.
        if (millis == 0) {
            return;
        }
        synchronized (mSyncObject) {
            mSyncObject.wait(millis);
        }
    }


    /**
     * Without a listener, retrying always continues.
     */
    protected RetryCode onRetry(@Nullable final T result,
                                @Nullable final Exception exception,
                                final int retryAttempt) {
        return mRetryNotifier != null ?
                mRetryNotifier.onRetry(result, exception, retryAttempt) :
                RetryCode.CONTINUE;
    }

    /**
     * Hook for subclasses. UpdatableRetriableCall replaces it, because it passes a null callable
     * to this class.
     */
    protected T performCall() throws Exception {
        return mCallable.call();
    }

    /**
     * Response from RetryListener indicating if retrying should continue
     */
    public enum RetryCode {
        /**
         * Continue retrying
         */
        CONTINUE,
        /**
         * Stop Retrying and throw {@link RetryStopException}
         */
        STOP
    }
}
