package com.amazon.avod.threading;

import android.os.StrictMode;

import com.amazon.avod.core.Framework;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.Preconditions2;
import com.amazon.avod.util.ReflectionUtils;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.Sets;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nonnull;

/**
 * A lock that records profiler traces for the time spent waiting on and holding the lock.
 * 
 * A reason (such as the caller's method name) is provided to {@link #lock(String)},
 * {@link #checkLocked(String)} and {@link #checkNotLocked(String)}. It will appear in the profiler traces
 * and in exception messages.
 * 
 * <br />
 * <b>IMPORTANT:</b> The use of reflection to access StrictMode.getThreadPolicyMask() makes this
 *                   interface highly-unstable. Please, refrain making assumptions about Lock
 *                   specifics here! Any change should be properly hidden from the interface.
 * 
 * <br />
 * @see StrictMode
 * @see StrictMode.ThreadPolicy.Builder#detectAll
 */
public class ProfiledLock {

    /**
     * Determines on what threads the lock can be acquired
     */
    public enum ThreadUsage {
        /**
         * Lock be used on both UI and background thread.
         */
        ANY {
            @Override
            void checkCurrentThread() {
                // No constraints on which thread this can be used from
            }
        },
        /**
         * Lock can only ever be used from a background thread.
         */
        BACKGROUND_THREAD_ONLY {
            @Override
            void checkCurrentThread() {
                Preconditions2.checkNotMainThread();
            }
        };

        abstract void checkCurrentThread();
    }

    /**
     * Reflective handle to StrictMode.getThreadPolicyMask, created once for all locks.
     */
    private static final ReflectionUtils.MethodWrapper<Integer> GET_THREAD_POLICY_MASK =
            new ReflectionUtils.MethodWrapperFactory<Integer>(false, StrictMode.class, "getThreadPolicyMask")
                .createForInstance(StrictMode.class);

    /**
     * Memoized so the strict policy is built once and shared by every lock.
     */
    private static final Supplier<StrictMode.ThreadPolicy> DETECT_ALL_VIOLATIONS_UNDER_LOCK = Suppliers.memoize(new Supplier<StrictMode.ThreadPolicy>() {
        @Override
        public StrictMode.ThreadPolicy get() {
            // penaltyDeath makes any detected violation while the lock is held kill the process.
            return new StrictMode.ThreadPolicy.Builder().detectAll().penaltyDeath().build(); 
        }
    });

    private final String mLockName;
    private final ReentrantLock mLock;
    private final ThreadUsage mThreadUsage;

    /**
     * Pending keys this lock object has issued. For debug checks only.
     */
    private final Set<Key> mPendingKeys = Sets.newHashSet();

    /**
     * Instantiates a lock whose allowed threads are given by {@code usage}.
     *
     * @param owner Object to which this lock belongs to. Its class name will be used to trace lock wait times.
     * @param usage Threads on which the lock can be acquired.
     */
    public ProfiledLock(@Nonnull final Object owner, final ThreadUsage usage) {
        Preconditions.checkNotNull(owner, "owner");
        mLockName = String.format(Locale.US, "%s:%s", owner.getClass().getSimpleName(), "Lock");
        // false selects a non-fair lock, so waiting threads are not served in arrival order.
        mLock = new ReentrantLock(false);
        mThreadUsage = Preconditions.checkNotNull(usage, "threadUsage");
    }

    /**
     * Locks, asserting {@link ThreadUsage} rules at the same time.
     *
     * @param methodName Method name of the lock caller. Used for logging and exception traces.
     * @return Key to be used on {@link #unlock(com.amazon.avod.threading.ProfiledLock.Key)}
     */
    @Nonnull
    public Key lock(@Nonnull final String methodName) {
        Preconditions.checkNotNull(methodName, "reason");

        mThreadUsage.checkCurrentThread();

        final Optional<StrictMode.ThreadPolicy> threadPolicyInsideLock;
        final int threadPolicyMaskInsideLock;

        // Only the outermost acquisition swaps the policy. Reentrant calls get an absent Optional,
        // so their unlock doesn't restore the policy while the outer hold is still active.
        if (mThreadUsage == ThreadUsage.ANY 
                && Framework.isDebugConfigurationEnabled() 
                && !mLock.isHeldByCurrentThread()) {
            // Store what original thread policy was and apply a stricter one while locked.
            threadPolicyInsideLock = Optional.of(StrictMode.getThreadPolicy());
            // The previous policy is captured above before the strict one is applied, so unlock
            // can put it back.
            StrictMode.setThreadPolicy(DETECT_ALL_VIOLATIONS_UNDER_LOCK.get());

            // Recorded after applying the strict policy. Unlock compares it to detect a policy
            // change made while the lock was held.
            threadPolicyMaskInsideLock = getThreadPolicyMask();

            DLog.devf("Thread policy mask: %s", threadPolicyMaskInsideLock);
        } else {
            threadPolicyInsideLock = Optional.absent();
            // The mask is compared only when the Optional is present, so 0 is never read.
            threadPolicyMaskInsideLock = 0;
        }

        // The outer trace spans the wait plus the hold and is ended in unlock. The inner trace
        // spans only the wait.
        TraceKey debugTraceKey = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "%s:%s", mLockName, methodName);
        final TraceKey waitOnLockKey = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "%s:%s:WaitOnLock", mLockName, methodName);

        mLock.lock();
        Profiler.endTrace(waitOnLockKey);

        final Key key = new Key(debugTraceKey, threadPolicyInsideLock, threadPolicyMaskInsideLock);
        // mPendingKeys is a plain HashSet. It is touched only while mLock is held, which
        // serializes access.
        mPendingKeys.add(key);

        return key;
    }

    /**
     * Unlocks the lock acquired via {@link #lock(String)}.
     *
     * @param key Key acquired via {@link #lock(String)}
     */
    public void unlock(@Nonnull final Key key) {
        Preconditions.checkNotNull(key, "key");

        // Unlocking from a thread other than the one that locked is rejected.
        Preconditions2.checkCurrentThread(key.mThread);
        // remove returns false for a key from another lock or one already used, so a double unlock
        // throws IllegalStateException.
        Preconditions.checkState(mPendingKeys.remove(key), "Key does not fit in this lock, can only use with the original lock instance it was acquired from: %s", key);
        
        if (key.mThreadPolicyOptional.isPresent()) {
            final int newThreadPolicyMask = getThreadPolicyMask();
            // This check is weak and doesn't stop the unlock. The policy is restored either way.
            Preconditions2.checkStateWeakly(key.mThreadPolicyMaskUnderLock == newThreadPolicyMask, 
                    "StrictMode thread policy mask does not match between lock & unlock: %s vs. %s", 
                    key.mThreadPolicyMaskUnderLock, newThreadPolicyMask);
            // Restore original, less strict thread policy
            StrictMode.setThreadPolicy(key.mThreadPolicyOptional.get());
        }

        // Unlock the lock
        mLock.unlock();

        // Ended after release so the trace covers the whole hold.
        Profiler.endTrace(key.mTraceKey);
    }

    /**
     * Throws an exception when the current thread does not hold the lock.
     *
     * @param methodName Method name of the lock caller. Used for exception messages.
     */
    public void checkLocked(@Nonnull final String methodName) {
        Preconditions.checkNotNull(methodName, "reason");
        Preconditions.checkState(mLock.isHeldByCurrentThread(),
                "%s lock is not help by current thread, request for: %s", mLockName, methodName);
    }

    /**
     * Throws an exception when the current thread holds the lock.
     *
     * @param methodName Method name of the lock caller. Used for exception messages.
     */
    public void checkNotLocked(@Nonnull final String methodName) {
    	Preconditions.checkNotNull(methodName, "reason");
    	Preconditions.checkState(!mLock.isHeldByCurrentThread(),
    			"%s lock must not be held while performing %s operation", mLockName, methodName);
    }

    private int getThreadPolicyMask() {
        return GET_THREAD_POLICY_MASK.call();
    }
    
    /**
     * Proof of lock ownership that can only be acquired through {@link ProfiledLock#lock(String)}
     */
    public static class Key {
        /**
         * Key does not override equals, so each lock() call yields a distinct entry in
         * mPendingKeys.
         */
        private final Thread mThread;
        private final TraceKey mTraceKey;
        private final Optional<StrictMode.ThreadPolicy> mThreadPolicyOptional;
        private final int mThreadPolicyMaskUnderLock;

        /**
         * The private constructor means only lock() can issue keys.
         */
        private Key(@Nonnull final TraceKey traceKey, @Nonnull final Optional<StrictMode.ThreadPolicy> previousThreadPolicy, final int threadPolicyMaskInsideLock) {
            mTraceKey = traceKey;
            mThread = Thread.currentThread();
            mThreadPolicyOptional = previousThreadPolicy;
            mThreadPolicyMaskUnderLock = threadPolicyMaskInsideLock;
        }
    }
}
