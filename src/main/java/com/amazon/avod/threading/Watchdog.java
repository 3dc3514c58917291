package com.amazon.avod.threading;

import android.os.Debug;
import android.os.SystemClock;

import com.amazon.avod.util.DLog;
import com.amazon.avod.util.Preconditions2;
import com.amazon.avod.util.Throwables2;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>A watchdog designed to detect whether commissioned {@link Promise}s are being fulfilled in a
 * timely manner. The objects that make promises only need a suitable {@link Promise} that implements
 * {@link Promise#isFulfilled(Object)}.</p>
 *
 * <p>By default, Watchdog starts with all processing disabled. Processing is enabled once
 * {@link #initialize()} has been called.</p>
 */
public class Watchdog {
	/**
	 * If set to true, the watchdog reports include the time that has elapsed since the promise was
	 * committed, rather than only whether that time is below or above the timeout.
	 */
    private static final boolean INCLUDE_ELAPSED_TIME = true;

    /**
     * The holder class is initialized on the first getInstance() call, so the singleton and its
     * executor are built lazily, and the JVM's class initialization makes that thread-safe.
     */
    private static class SingletonHolder {
    	private static final Watchdog INSTANCE = new Watchdog();
	}	
	
    /**
     * Gets the singleton instance of this Watchdog.
     * 
     * @return {@link Nonnull} instance of this watchdog.
     */
	public static @Nonnull Watchdog getInstance() {
        return SingletonHolder.INSTANCE;
    } 
	
	
    /**
     * An object whose operational goal is to ensure that a condition is met within the timeout period.
     */
    public abstract static class Promise<T> {
        /**
         * Creates a new promise that will be fulfilled once {@link #isFulfilled(Object)} reports that
         * it has been met when called with the given promisor or once it has been marked obsolete,
         * which will happen once the promisor object has been garbage collected.
         * 
         * @param promisor who has promised to fulfill this condition
         * @param timeout how long to wait for the condition to be met
         * @param timeoutUnits the units that the timeout period is specified in
         */
        protected Promise(final @Nonnull T promisor, final @Nonnegative long timeout, final @Nonnull TimeUnit timeoutUnits) {
            Preconditions.checkArgument(timeout >= 0, "timeout < 0 (%s)", timeout);
            // Only a weak reference is kept, so watching never keeps the promisor alive. Once it
            // is collected, the promise counts as obsolete.
            this.mPromisor = new WeakReference<T>(Preconditions.checkNotNull(promisor, "objectToWatch"));
            // Captured now because getClass() is unreachable after the weak reference clears, and
            // toString() still needs the class name.
            this.mPromisorClazz = promisor.getClass();
            this.mTimeoutUnits = Preconditions.checkNotNull(timeoutUnits, "timeoutUnits");
            this.mTimeout = Preconditions2.checkNonNegative(timeout, "timeout");
        }

        // The object that has promised to do something
        protected final @Nonnull WeakReference<T> mPromisor;

        // The amount of time to wait for this promise to be fulfilled
        protected final long mTimeout;

        // The units of time in which the timeout window is measured from creation of this promise
        protected final @Nonnull TimeUnit mTimeoutUnits;

        // The class of the promisor. This is maintained by hand as once the WeakReference is cleared,
        // we would otherwise have no way of retrieving the promisor class.
        private final Class<?> mPromisorClazz;

        /**
         * @return true if this promise has been fulfilled or its obsolete, otherwise false.
         */
        final boolean isFulfilledOrObsolete() {
            final T obj = this.mPromisor.get();
            // A collected promisor is treated as fulfilled, so objects that died before their
            // timeout are never reported.
            return (obj == null) ? true : this.isFulfilled(obj);
        }

        /**
         * @param objectToWatch the object that has made the promise.
         * @return true if the promise has been fulfilled.
         */
        public abstract boolean isFulfilled(@Nonnull T objectToWatch);

        @Override
        public String toString() {
            final T promisor = this.mPromisor.get();
            final String promisorLabel = (promisor == null) ? "Obsolete" : promisor.toString();
            return String.format(Locale.US, "%s:%s", this.mPromisorClazz.getSimpleName(), promisorLabel);
        }
    }
    
    /** 
     * A promise with initialization and timeout information added. 
     */
    private static class CommittedPromise {
        CommittedPromise(final @Nonnull Promise promiseToMonitor) {
            this.mPromise = Preconditions.checkNotNull(promiseToMonitor);
            // elapsedRealtime() is monotonic and counts deep sleep, so wall-clock changes do not
            // shift the measured elapsed time.
            this.mStartTimeMillis = SystemClock.elapsedRealtime();
            final String callStackInitialization = String.format(Locale.US, "Initialization call stack for %s", this.mPromise.mPromisorClazz.getSimpleName());
            // Created but never thrown, this records the stack of the watch() call. It is passed
            // along as the cause when the promise is reported broken.
            this.mAllocationSite = new WatchdogTimeout(callStackInitialization);
        }
        
        private final Promise mPromise;
        private final long mStartTimeMillis;
        private final Throwable mAllocationSite;

        @Override
        public String toString() {
            return this.toString(true);
        }

        public @Nonnull String toString(final boolean includeElapsedTime) {
            // Example: started at 1000 ms, now 3500 ms, gives 2.5 s.
            final float elapsedTimeSec = (float) ((SystemClock.elapsedRealtime() - this.mStartTimeMillis) / 1000.0);
            final float timeoutSec = this.toFractionalSeconds(this.mPromise.mTimeout, this.mPromise.mTimeoutUnits);

            if (includeElapsedTime) {
                return String.format(Locale.US, "%s (at %.1f of %.1f second timeout)", this.mPromise, elapsedTimeSec,
                        timeoutSec);
            } else {
                final String promiseState = (elapsedTimeSec < timeoutSec) ? "BELOW" : "ABOVE";
                return String.format(Locale.US, "%s (%s %.1f second timeout)", this.mPromise, promiseState, timeoutSec);
            }
        }

        private float toFractionalSeconds(final long length, final TimeUnit units) {
            // TimeUnit compares by granularity, so this branch covers units finer than seconds.
            // Example: 1500 MILLISECONDS gives 1500 / 1000 = 1.5. Coarser units convert exactly,
            // e.g. 2 MINUTES gives 120.
            if (TimeUnit.SECONDS.compareTo(units) > 0) {
                // We are dealing with units finer than seconds (such as milliseconds), so truncating TimeUnit#toSeconds(...)
                // would discard the fractional component which we may be reporting on.
                return (float) ((double) length / (double) units.convert(1, TimeUnit.SECONDS));
            } else {
                return units.toSeconds(length);
            }
        }
    }

    /** 
     * A runnable that will trigger the watchdog to react if the promise has not been fulfilled.
     */
    private class AssertPromiseFulfilled implements Runnable {
        AssertPromiseFulfilled(final @Nonnull CommittedPromise watchedPromise) {
            this.mCommittedPromise = Preconditions.checkNotNull(watchedPromise, "promise");
        }

        private final CommittedPromise mCommittedPromise;

        @Override
        public void run() {
            // Both entries are removed before the check, so the promise is excluded from its own
            // "other unfulfilled" list and a later update() for it returns null. isFulfilled()
            // then runs outside the lock.
            synchronized (Watchdog.this.mLock) {
                Watchdog.this.mWatchedPromises.remove(this.mCommittedPromise.mPromise);
                Watchdog.this.mWatchedPromiseTimeouts.remove(this.mCommittedPromise.mPromise);
            }

            if (this.mCommittedPromise.mPromise.isFulfilledOrObsolete()) {
                return;
            }

            // Taken after the removal above, so the broken promise is not listed among the others.
            final ImmutableSet<CommittedPromise> otherUnfulfilledPromises = Watchdog.this.getUnfulfilledPromises();
            Watchdog.this.onPromiseBroken(this.mCommittedPromise, otherUnfulfilledPromises);
        }
    }


    private final List<CommittedPromise> mBrokenPromises = Collections.synchronizedList(new ArrayList<CommittedPromise>());

    // True once the watchdog has been initialized.
    private final AtomicBoolean mIsInitialized = new AtomicBoolean(false);

    // Determines if we can make the decision to actually bark about broken promises. 
    // True if a terminal initialization error has occurred.
    private volatile boolean mHasTerminalInitializationErrorOccurred = false;

    // True once an activity has been created.
    private volatile boolean mHasActivityLaunched = false;

    // True if a bark from this watchdog has been reported.
    private volatile boolean mHasReportedBark = false;

    // The lock under which all state management will occur.
    private final Object mLock = new Object();
    
    // The single executor that will manage timing the watched tasks.
    private final @Nonnull ScheduledExecutorService mExecutor; 
    
    // All promises currently being watched.
    private final BiMap<Promise, CommittedPromise> mWatchedPromises = 
    		HashBiMap.create();
    
    // All timeouts currently scheduled.
    private final BiMap<Promise, ScheduledFuture<?>> mWatchedPromiseTimeouts = 
    		HashBiMap.create();
    
    /**
     * The executor is supplied from outside, which lets a scheduled executor other than the
     * default one time the checks.
     */
    Watchdog(final @Nonnull ScheduledExecutorService executor) {
        this.mExecutor = Preconditions.checkNotNull(executor, "executor");
    }

    Watchdog() {
        // One thread, so timeout checks and their reports run one at a time.
        this(ScheduledExecutorBuilder.newBuilderFor(Watchdog.class).withFixedThreadPoolSize(1)
                .build());
    }

    public void onActivityCreation() {
        // The bark flag is reset only on the first activity creation. This allows at most one bark
        // before any activity launches and one after.
        if (!mHasActivityLaunched) {
            // This is the first time an Activity has been created, so a new bark may be reported.
            mHasReportedBark = false;
        }

        mHasActivityLaunched = true;
    }

    public void onTerminalInitializationError() {
        mHasTerminalInitializationErrorOccurred = true;
    }

    /**
     * <p>
     * Initializes the watchdog to start monitoring.
     * 
     * <p>
     * This method is idempotent.
     * </p>
     */
	public final void initialize() {
        // Once set, this stays true. Nothing here turns monitoring back off.
        this.mIsInitialized.compareAndSet(false, true);
    }
    
    /**
     * Adds a new Promise to the watchdog for evaluation. If the promise is not fulfilled in
     * the time allotted, it will be reported as broken.
     * @param promiseToWatch the promise to watch.
     */
    public void watch(final @Nonnull Promise promiseToWatch) {
        watchInner(promiseToWatch);
    }
    
    /**
     * Adds a new Promise to the watchdog for evaluation, and returns the Future if one was scheduled.
     * If the promise is not fulfilled in the time allotted, it will be reported as broken.
     */
    @Nullable
    // Visible for testing
    ScheduledFuture<?> watchInner(final @Nonnull Promise promiseToWatch) {
        Preconditions.checkNotNull(promiseToWatch, "promise");

        // Before initialize(), or while a debugger is attached, nothing is watched and null is
        // returned. Paused threads would otherwise trip timeouts.
        if (!this.mIsInitialized.get() || Debug.isDebuggerConnected()) {
            return null;
        }
        
        synchronized (mLock) {
            final CommittedPromise cPromise = new CommittedPromise(promiseToWatch);
            // Each put uses a fresh CommittedPromise, so no value is shared between keys, as
            // HashBiMap requires.
            this.mWatchedPromises.put(promiseToWatch, cPromise);            
            return assertPromiseFulfilled(promiseToWatch, cPromise);
        } 
    }

    /**
     * Restarts the timeout of a watched promise by cancelling its pending check and scheduling a new one.
     * This method will simply return if no such promise is being watched.
     * @param promiseToWatch to update the status of.
     */
    public void update(final @Nonnull Promise promiseToWatch) {
        updateInner(promiseToWatch);
    }

    // Visible for testing
    @Nullable
    ScheduledFuture<?> updateInner(final @Nonnull Promise promiseToWatch) {
        Preconditions.checkNotNull(promiseToWatch, "promise");

        if (!this.mIsInitialized.get() || Debug.isDebuggerConnected()) {
            return null;
        }

        synchronized(this.mLock) {
            // Only promises with a pending check can be restarted. After a check has fired, both
            // entries are gone and this returns null.
            ScheduledFuture<?> promiseToCancel = this.mWatchedPromiseTimeouts.get(promiseToWatch);
            if (promiseToCancel == null) {
                return null;
            }

            // The CommittedPromise is reused, so reported elapsed time still counts from the
            // original watch() call, not from this update.
            promiseToCancel.cancel(true);
            final CommittedPromise cPromise = this.mWatchedPromises.get(promiseToWatch);
            promiseToCancel = assertPromiseFulfilled(promiseToWatch, cPromise);
            return promiseToCancel;
        }
    }

    private @Nonnull ScheduledFuture<?> assertPromiseFulfilled(final @Nonnull Promise promiseToWatch, final @Nonnull CommittedPromise cPromise) {
        ScheduledFuture<?> promiseToCancel;
        // The check fires after the promise's own timeout. The caller must hold mLock, since the
        // map is written here.
        promiseToCancel = this.mExecutor.schedule(new AssertPromiseFulfilled(cPromise), promiseToWatch.mTimeout, promiseToWatch.mTimeoutUnits);
        this.mWatchedPromiseTimeouts.put(promiseToWatch, promiseToCancel);
        return promiseToCancel;
    }
    
    /**
     * Called when a {@link Promise} was broken.
     * 
     * @param cPromiseBroken {@link Nonnull} promise broken.
     * @param otherPromisesUnfulfilled {@link Nonnull} other promises not fulfilled.
     */
    protected void onPromiseBroken(final @Nonnull CommittedPromise cPromiseBroken, final @Nonnull ImmutableSet<CommittedPromise> otherPromisesUnfulfilled) {
        Preconditions.checkNotNull(cPromiseBroken, "brokenPromise");
        Preconditions.checkNotNull(otherPromisesUnfulfilled, "otherUnfulfilledPromises");

        // Checked again because a debugger may attach after the check was scheduled.
        if (Debug.isDebuggerConnected()) {
            return;
        }

        // Broken promises are always logged and recorded, even when the bark below is suppressed.
        this.logDetailedPromiseInformation(cPromiseBroken, otherPromisesUnfulfilled);

        final String barkMsg = getBrokenPromiseErrorMessage(cPromiseBroken, otherPromisesUnfulfilled);

        // At most one bark per reset of mHasReportedBark, and none after a terminal initialization
        // error.
        if (!this.mHasTerminalInitializationErrorOccurred && !this.mHasReportedBark) {
            this.mHasReportedBark = true;
            Throwables2.propagateIfWeakMode(false, this.mHasActivityLaunched ? "Watchdog:Foreground" : "Watchdog:Background", barkMsg, cPromiseBroken.mAllocationSite);
        }
    }

    public void logUnfulfilledPromises() {
        // A null broken promise logs only the pending ones and adds nothing to mBrokenPromises.
        this.logDetailedPromiseInformation(null, getUnfulfilledPromises());
    }

    public List<String> getBrokenPromiseDescriptions() {
        List<String> brokenPromiseDescriptions = new ArrayList<String>();

        // Descriptions are built now, so the elapsed time shown is measured to this call, not to
        // when the promise broke.
        for (CommittedPromise cp : this.mBrokenPromises) {
            brokenPromiseDescriptions.add(cp.toString());
        }

        return brokenPromiseDescriptions;
    }

    private void logDetailedPromiseInformation(final @Nullable CommittedPromise cPromiseBroken, final @Nonnull ImmutableSet<CommittedPromise> otherPromisesUnfulfilled) {
        if (cPromiseBroken != null) {
            this.mBrokenPromises.add(cPromiseBroken);
            DLog.warnf("Broken Promise: %s", cPromiseBroken.toString(INCLUDE_ELAPSED_TIME));
        }

        for (final CommittedPromise stillRunningPromise : otherPromisesUnfulfilled) {
            DLog.warnf("Pending Promise: %s", stillRunningPromise.toString(INCLUDE_ELAPSED_TIME));
        }
    }

    private @Nonnull ImmutableSet<CommittedPromise> getUnfulfilledPromises() {
        // Take a private snapshot
        final ImmutableSet<CommittedPromise> watchedPromises;

        synchronized (this.mLock) {
            // Copied under the lock so the isFulfilled() callbacks below run without holding
            // mLock.
            watchedPromises = ImmutableSet.copyOf(this.mWatchedPromises.values());
        }

        final ImmutableSet.Builder<CommittedPromise> unfulfilledBdr = ImmutableSet.builder();

        for (final CommittedPromise cPromise : watchedPromises) {
            if (cPromise.mPromise.isFulfilledOrObsolete()) {
                continue;
            } else {
                unfulfilledBdr.add(cPromise);
            }
        }

        return unfulfilledBdr.build();
    }

    private @Nonnull String getBrokenPromiseErrorMessage(final @Nonnull CommittedPromise cPromiseBroken, final @Nonnull ImmutableSet<CommittedPromise> otherPromisesUnfulfilled) {
        final String barkMsg = String.format(Locale.US, "Promise %s was not fulfilled within allowed time window.",
                    cPromiseBroken.toString(!INCLUDE_ELAPSED_TIME));
        if (otherPromisesUnfulfilled.isEmpty()) {
            return barkMsg;
        }

        final List<String> promiseStrs = Lists.newArrayList();

        for (final CommittedPromise unfulfilledPromise : otherPromisesUnfulfilled) {
            promiseStrs.add(unfulfilledPromise.toString(!INCLUDE_ELAPSED_TIME));
        }

        // Sorted so the message does not depend on the set's iteration order.
        Collections.sort(promiseStrs, String.CASE_INSENSITIVE_ORDER);
        return String.format(Locale.US, "%s%nThe following promises pending on this watchdog have also not been fulfilled: %s", barkMsg, Joiner.on(", ").join(promiseStrs));
    }
    
    // Dummy exception to gather callstack.
    private static class WatchdogTimeout extends RuntimeException {
        WatchdogTimeout(final String msg) {
            super(msg);
        }
    }
}
