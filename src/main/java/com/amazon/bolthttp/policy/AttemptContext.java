package com.amazon.bolthttp.policy;

import com.amazon.bolthttp.Request;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Stores state and context information for a single logical request attempt.
 */
public interface AttemptContext {

    /**
     * Returns the current request attempt count for this request attempt, including the current
     * attempt.
     **/
    @Nonnegative
    int getAttemptCount();

    /**
     * Returns the total elapsed time (in ms) since the start of the current request.
     */
    @Nonnegative
    long getTotalElapsedTime();

    /** Returns the current request that this AttemptContext is tracking. */
    public Request<?> getRequest();

    /**
     * Returns the last received exception (if any) for this request.
     * <p>
     * If multiple failures have occurred, this only tracks the most recent reported error.
     */
    @Nullable
    public Exception getLastException();

    /**
     * To be called immediately before the start of each individual logical request attempt.
     */
    public void onStartNextAttempt();

    /**
     * To be called upon individual logical request attempt failure.
     * <p>
     * @param exception the non-null failure exception.
     */
    public void onAttemptFailure(@Nonnull Exception exception);

    /**
     * Sets the state value for the provided policy namespace and key.
     *
     * @param policyNamespace the policy class associated to this request.
     * @param key the state key.
     * @param value an object to store in the context.
     */
    public <T> void setPolicyState(@Nonnull final Class<?> policyNamespace, @Nonnull String key,
                               @Nullable T value);

    /**
     * Gets a state value associated to the provided namespace and key.
     *
     * @param policyNamespace a non-null policy class to partition the key space.
     * @param key the key associated with the desired state variable.
     * @param valueClass the desired class of the state variable.
     * @return a state variable associated to the key, or null if none exists or if it doesn't
     * match the class provided.
     */
    @Nullable
    public <T> T getPolicyState(@Nonnull final Class<?> policyNamespace, @Nonnull String key,
                                @Nonnull Class<T> valueClass);
}
