package com.amazon.bolthttp.policy.impl;

import com.amazon.bolthttp.policy.AttemptContext;
import com.amazon.bolthttp.policy.RetryLimitException;
import com.amazon.bolthttp.policy.RetryPolicy;
import com.google.common.base.Preconditions;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Provides retries based on a simple a retry limit and number of attempts.
 * Additionally, this retry policy applies retries to exactly the exceptions
 * that were provided to it.
 */
public class SimpleRetryPolicy implements RetryPolicy<AttemptContext> {

    /**
     * The default maximum number of attempts.
     */
    public static final int DEFAULT_MAX_ATTEMPTS = 3;

    /**
     * The default overall retry limit.
     */
    public static final long DEFAULT_RETRY_LIMIT_MILLIS = TimeUnit.SECONDS.toMillis(30L);
    /**
     * The set of retryable exceptions for this retry policy.
     */
    private final Set<Class<? extends Exception>> mRetryableExceptions;
    /**
     * The maximum number of attempts to retry.
     */
    private final int mMaxAttempts;

    /**
     * The total amount of allotted retry time.
     */
    private final long mRetryLimitMillis;

    /**
     * Instantiates a new retry policy with the default number of attempts and retry limit.
     * @param retryableExceptions cannot be null
     */
    public SimpleRetryPolicy(@Nonnull final Set<Class<? extends Exception>> retryableExceptions) {
        this(DEFAULT_MAX_ATTEMPTS, DEFAULT_RETRY_LIMIT_MILLIS, retryableExceptions);
    }

    /**
     * Instantiates a new retry policy with a specific number of attempts and a specific retry limit.
     *
     * @param maxAttempts Cannot be negative
     * @param retryLimitMillis Cannot be negative
     * @param retryableExceptions cannot be null
     */
    public SimpleRetryPolicy(
            final int maxAttempts,
            final long retryLimitMillis,
            @Nonnull final Set<Class<? extends Exception>> retryableExceptions) {
        if (maxAttempts < 0) throw new IllegalArgumentException("maxAttempts < 0");
        if (retryLimitMillis < 0) throw new IllegalArgumentException("retryLimitMillis < 0");

        mRetryableExceptions = Preconditions.checkNotNull(retryableExceptions, "retryableExceptions");
        mMaxAttempts = maxAttempts;
        mRetryLimitMillis = retryLimitMillis;
    }

    @Override
    public void before(@Nonnull final AttemptContext context) {
        //no-op
    }

 /**
     * Returns true only when:
     * (1) the attempt count < my max attempts
     * (2) the total retry limit has not been reached
     * (3) the most recent exception is in the set of provided retryable exceptions
     *
     * @param context {@inheritDoc}
     * @return true if retries remain or are possible.
     */
    @Override
    public boolean shouldRetry(@Nonnull final AttemptContext context) {
        Preconditions.checkNotNull(context, "context");

        // If any attempt has not been made, a retry should occur, otherwise it should
        // be judged as to whether it is retryable or not.
        if (context.getAttemptCount() == 0) return true;

        // The count includes the first attempt. With the default of 3, counts 1 and 2 allow a
        // retry and count 3 stops, so there are three attempts in total.
        final boolean withinMaxAttempts =
                context.getAttemptCount() < mMaxAttempts;
        // The comparison is strict, so elapsed time equal to the limit already stops retries.
        final boolean withinRetryLimit = context.getTotalElapsedTime() < mRetryLimitMillis;
        // Once an attempt has been made, the last exception must not be null. isRetryableException
        // calls getClass() on it.
        final boolean retryable = isRetryableException(context.getLastException());
        return withinMaxAttempts && withinRetryLimit && retryable;
    }

    @Override
    public Exception getReturnedException(@Nonnull final AttemptContext context) {
        Preconditions.checkNotNull(context, "context");
        final Exception lastException = context.getLastException();
        // If a retryable exception is still the last one when retries stop, a limit ran out, so it
        // is wrapped to say so. A non-retryable exception is returned as it is.
        if (isRetryableException(lastException)) {
            return new RetryLimitException(
                    String.format("Retry limit (%s, %sms) reached", mMaxAttempts, mRetryLimitMillis),
                    lastException);
        }
        return lastException;
    }

    /**
     * Matching is by exact class. A subclass is not matched unless it is listed too, which is why
     * both SSLException and its subclass SSLHandshakeException appear in Retryability. With an
     * empty set, no attempt after the first is ever retried.
     */
    protected boolean isRetryableException(final Exception exception) {
       for (final Class<? extends Exception> retryableClass : mRetryableExceptions) {
           //exact class, not inheritance
           if (retryableClass.equals(exception.getClass())) {
               return true;
           }
       }

       return false;
    }
}
