package com.amazon.avod.threading;

import android.os.Looper;
import android.os.SystemClock;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.threading.internal.NamedThreadFactory;
import com.amazon.avod.util.ReflectionUtils;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Singleton which helps monitor certain hard to measure things.
 * <p>
 * Provides ability to perform extra operations for profiling purposes.
 */
public class SystemMonitor {
    /**
     * An instance field is enough because only SingletonHolder.INSTANCE is ever created. It lets
     * only the first initialize() call start the pollers.
     */
    private final AtomicBoolean mIsInitialized = new AtomicBoolean(false);
    /**
     * Poll period in milliseconds. ALLOWED_DELTA is 10 + 5 = 15 ms.
     */
    private static final long CHECK_FREQUENCY = 10;
    //used to differentiate between the difference between runs and a measured difference
    private static final long SLOP = 5;
    //this allows for the slop as well as a full iteration of the runnable running.
    private static final long ALLOWED_DELTA = CHECK_FREQUENCY + SLOP;
    private ScheduledExecutorService mPollForStopTheWorldGCsExecutor;
    private ScheduledExecutorService mPollThreadStateExecutor;

    private SystemMonitor() { }

    /** Get an instance of the singleton. Caller should do their own cache if needed. */
    @Nonnull
    public static SystemMonitor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Which pollers start depends on the trace levels enabled at the first call. Levels enabled
     * later are not picked up, because later calls do nothing.
     */
    public void initialize() {
        if (mIsInitialized.compareAndSet(false, true)) {
            if (Profiler.isTraceLevelEnabled(Profiler.TraceLevel.INFO)) {
                startPollingForStopTheWorldGCs();
            }
            if (Profiler.isTraceLevelEnabled(Profiler.TraceLevel.VERBOSE)) {
                startPollingActiveSystemThreadStates();
            }
        }
    }

    private synchronized void startPollingForStopTheWorldGCs() {
        // Any earlier executor is shut down first, so two GC pollers never run at once.
        if (mPollForStopTheWorldGCsExecutor != null) {
            mPollForStopTheWorldGCsExecutor.shutdownNow();
            mPollForStopTheWorldGCsExecutor = null;
        }

        mPollForStopTheWorldGCsExecutor = ScheduledExecutorBuilder.newBuilderFor(this, "PollForGCs")
                .withFixedThreadPoolSize(1)
                /*Important:
                 *   Because PollForStopTheWorldGCs makes an assumption about the timing of its
                 *   runnables, tracing it out with the profiling infrastructure violates that
                 *   assumption.
                 */
                .withProfilerTraceLevel(Profiler.TraceLevel.TMI)
                .build();

        // No initial delay, then every 10 ms. With one thread, runs never overlap.
        mPollForStopTheWorldGCsExecutor.scheduleAtFixedRate(new PollForStopTheWorldGCs(),
                0, CHECK_FREQUENCY, TimeUnit.MILLISECONDS);
    }

    private synchronized void startPollingActiveSystemThreadStates() {
        if (mPollThreadStateExecutor != null) {
            mPollThreadStateExecutor.shutdownNow();
            mPollThreadStateExecutor = null;
        }

        mPollThreadStateExecutor = ScheduledExecutorBuilder.newBuilderFor(this, "PollThreadState")
                .withFixedThreadPoolSize(1)
                //to avoid infinite loops, this runnables trace-level must be above the displayed
                // trace level
                .withProfilerTraceLevel(Profiler.TraceLevel.TMI)
                .build();

        mPollThreadStateExecutor.scheduleAtFixedRate(new PollActiveSystemThreadStates(),
                0, CHECK_FREQUENCY, TimeUnit.MILLISECONDS);
    }

    private static class PollForStopTheWorldGCs implements Runnable {
        /**
         * Threads within a given VM are paused during GC. This class starts a runnable and reads
         * the clock at given intervals of {@value #CHECK_FREQUENCY} milliseconds. Since the clock
         * can be read very quickly, a value vastly exceeding the allotted sleep time between clock
         * readings implies that the system as a whole paused the VM somehow.
         */
        private final static long UNSET = -1L;
        private long mLastExecutionTime = UNSET;
        private TraceKey mPendingKey;

        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            // Example: if the last run was at 1000 and now is 1020, the gap of 20 exceeds 15 and
            // the pending PossibleGC trace is kept. A gap of 12 cancels it. The first run always
            // takes the cancel branch because mLastExecutionTime is still UNSET.
            if (mLastExecutionTime != UNSET && (now - mLastExecutionTime > ALLOWED_DELTA)) {
                Profiler.endTrace(mPendingKey);
            } else {
                Profiler.cancelTrace(mPendingKey);
            }
            // The clock is read again instead of reusing now, so time spent ending or cancelling
            // the trace is not counted in the next gap.
            mLastExecutionTime = SystemClock.elapsedRealtime();
            // Each run opens a trace that the next run either keeps or cancels.
            mPendingKey = Profiler.beginTrace(Profiler.TraceLevel.INFO, "%s:PossibleGC",
                    SystemMonitor.class.getSimpleName());
        }
    }

    private static class PollActiveSystemThreadStates implements Runnable {
        private static final ReflectionUtils.FieldWrapper<ThreadGroup> SYSTEM_THREAD_GROUP = new ReflectionUtils.FieldWrapper<>(
                ThreadGroup.class, null, "systemThreadGroup", true);

        private final Map<Thread, Thread.State> mThreadState = Maps.newHashMap();
        private final Map<Thread, TraceKey> mThreadTraceKey = Maps.newHashMap();
        private final Thread mMainThread = Looper.getMainLooper().getThread();
        private final Thread.State[] PROFILED_STATES = {Thread.State.BLOCKED, Thread.State.RUNNABLE};
        /**
         * Reused across runs so that a poll every 10 ms does not allocate a new array. It only
         * ever grows.
         */
        private Thread[] mDummyBackingArray = new Thread[100];

        @Override
        public void run() {
            Set<Thread> activeThreads = getActiveThreads();
            Set<Thread> allNamedThreads = NamedThreadFactory.getAllNamedThreads();
            for (Thread thread : activeThreads) {
                // Threads that are the main thread, ProfiledThread, ProfiledHandlerThread or
                // created by NamedThreadFactory are skipped. Only other system threads get state
                // traces.
                if (thread == mMainThread || thread instanceof ProfiledThread
                        || thread instanceof ProfiledHandlerThread
                        || allNamedThreads.contains(thread)) {
                    continue;
                }
                handleStateTransition(thread);
            }

            // Sets.difference is a live view over mThreadState's keys. It is copied first because
            // removing entries while iterating the view would throw
            // ConcurrentModificationException.
            Set<Thread> deadThreadsWithPendingTraces = Sets.difference(mThreadState.keySet(),
                    activeThreads);
            for (Thread deadThread : ImmutableSet.copyOf(deadThreadsWithPendingTraces)) {
                mThreadState.remove(deadThread);
                TraceKey threadsTrace = mThreadTraceKey.remove(deadThread);
                Profiler.endTrace(threadsTrace);
            }
        }

        private void handleStateTransition(@Nonnull final Thread thread) {
            Thread.State oldState2;
            Thread.State newState2 = thread.getState();
            // put returns the previous state, or null for a thread seen for the first time. Null
            // matches no profiled state.
            oldState2 = mThreadState.put(thread, newState2);
            /*
            It would be intractable to trace out every single state change given the volume of calls
            to Thread#getState.  Instead we'll only note a few key state transitions that we
            consider interesting.
            */
            for (Thread.State stateOfInterest : PROFILED_STATES) {
                boolean wasInStateOfInterest = (oldState2 == stateOfInterest);
                boolean transitionedToStateOfInterest = (newState2 == stateOfInterest);
                if (wasInStateOfInterest && !transitionedToStateOfInterest) {
                    Profiler.endTrace(mThreadTraceKey.remove(thread));
                }
            }
            for (Thread.State stateOfInterest : PROFILED_STATES) {
                boolean wasInStateOfInterest = (oldState2 == stateOfInterest);
                boolean transitionedToStateOfInterest = (newState2 == stateOfInterest);
                if (!wasInStateOfInterest && transitionedToStateOfInterest) {
                    mThreadTraceKey.put(thread,
                            Profiler.beginTrace(Profiler.TraceLevel.VERBOSE, thread, "Thread:%s",
                                    stateOfInterest.name()));
                }
            }
        }

        private Set<Thread> getActiveThreads() {
            /*
            The following enumerates all of the currently active system threads through a
            reflected field.  This implementation *may* be fragile and dependent on Android
            internals not present on all versions of Android.
            */

            ThreadGroup systemThreadGroup = SYSTEM_THREAD_GROUP.get();
            //if we didn't get the system thread group above, we won't be able to measure stuff;
            // give up.
            if (systemThreadGroup == null) {
                // With an empty set nothing is traced, and run() treats every tracked thread as
                // dead and ends its trace.
                return new HashSet<>();
            }
            // ThreadGroup.enumerate does not guarantee that it will tolerate threads being created
            //  during enumeration; we'll be generous and grow the underlying array by 1/2 our
            //  current estimate.
            long expectedSize = systemThreadGroup.activeCount();
            // Example: an activeCount of 40 gives 60, which fits the initial 100 slots. An
            // activeCount of 80 gives 120, so the array grows to max(120, 200) = 200.
            expectedSize = expectedSize + expectedSize / 2;
            if (mDummyBackingArray.length < expectedSize) {
                mDummyBackingArray = new Thread[(int) Math.max(expectedSize,
                        mDummyBackingArray.length * 2)];
            }
            // enumerate silently drops threads that do not fit and returns only the number it
            // stored.
            int actualThreads = systemThreadGroup.enumerate(mDummyBackingArray);

            // limit cuts off the unused tail of the array.
            ImmutableSet<Thread> activeThreads = FluentIterable.from(
                    Arrays.asList(mDummyBackingArray))
                    .limit(actualThreads)
                    .toSet();

            //to be a good neighbor, we'll set actual mDummyBackingArray's Thread object to null
            for (int i = 0; i < actualThreads; ++i) {
                // Clearing the slots stops the reused array from holding references to threads
                // after they end.
                mDummyBackingArray[i] = null;
            }
            return activeThreads;
        }
    }

    static class SingletonHolder {
        /**
         * The instance is created on the first getInstance() call. JVM class initialization makes
         * that creation happen once, even across threads.
         */
        static final SystemMonitor INSTANCE = new SystemMonitor();
    }
}
