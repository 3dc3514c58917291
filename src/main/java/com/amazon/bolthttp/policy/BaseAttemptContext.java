/*
 * Holds the attempt bookkeeping shared by request and network contexts: an attempt counter, the
 * latest failure, a start time and per-policy key/value state. Elapsed time is read from the clock
 * each subclass supplies through getTimeMillis. Policy state is keyed first by policy class and
 * then by string, so two policies can use the same key without clashing.
 */
package com.amazon.bolthttp.policy;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base implementation of {@link AttemptContext}. Use this instead of implementing it from scratch.
 */
public abstract class BaseAttemptContext implements AttemptContext {

    // The start time of this request, as given by getTimeMillis()
    private final long mStartTimeMillis;

    // Mutable state
    private int mAttemptCount;
    private Exception mLastException;
    private final Map<Class<?>, Map<String, Object>> mPolicyState;

    BaseAttemptContext() {
        mPolicyState = new HashMap<>();
        // This calls the abstract getTimeMillis before the subclass constructor has set its
        // fields, so an implementation must not rely on them.
        mStartTimeMillis = getTimeMillis();
        mAttemptCount = 0;
        mLastException = null;
    }

    @Override
    public int getAttemptCount() {
        return mAttemptCount;
    }

    @Override
    public long getTotalElapsedTime() {
        return getTimeMillis() - mStartTimeMillis;
    }

    @Override
    public Exception getLastException() {
        return mLastException;
    }

    @Override
    public void onStartNextAttempt() {
        mAttemptCount++;
    }

    @Override
    public void onAttemptFailure(@Nonnull Exception exception) {
        mLastException = Preconditions.checkNotNull(exception, "exception");
    }

    @Override
    public <T> void setPolicyState(
            @Nonnull final Class<?> policyNamespace, @Nonnull String key, @Nullable T value) {
        Preconditions.checkNotNull(policyNamespace, "namespace");
        Preconditions.checkNotNull(key, "key");

        if (!mPolicyState.containsKey(policyNamespace)) {
            mPolicyState.put(policyNamespace, new HashMap<>());
        }
        // A null value is stored as given, and getPolicyState later reports it the same as a
        // missing key.
        mPolicyState.get(policyNamespace).put(key, value);
    }

    @Override
    public <T> T getPolicyState(@Nonnull final Class<?> policyNamespace,
                @Nonnull String key, @Nonnull Class<T> valueClass) {
        Preconditions.checkNotNull(policyNamespace, "namespace");
        Preconditions.checkNotNull(key, "key");
        Preconditions.checkNotNull(valueClass, "valueClass");

        if (!mPolicyState.containsKey(policyNamespace)) {
            return null;
        }

        Object value = mPolicyState.get(policyNamespace).get(key);

        // isInstance is false for null, so a missing key, a stored null, or a value of another
        // type all give null; for example, an Integer read with String.class returns null.
        if (valueClass.isInstance(value)) {
            return valueClass.cast(value);
        } else {
            return null;
        }
    }

    /**
     * Returns the current time, as provided by the subclass.
     */
    protected abstract long getTimeMillis();
}
