/*
 * Counts event-manager activity (queued events and processed successes and failures, per event
 * type) into a delayed counters tracker, logs each update, and notifies registered listeners.
 * Counter names join a fixed prefix with the event type's name, and the type list passed with each
 * increment records the result, the batch size and the failure kind. Counts accumulate in the
 * tracker until submit is called. One shared instance is created through a nested holder class.
 */
package com.amazon.avod.events.perf;

import com.amazon.avod.events.Event;
import com.amazon.avod.events.EventType;
import com.amazon.avod.perf.DelayedCountersTracker;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Profiler for instrumentation around the event manager.
 */
public class EventManagerProfiler {
    private static final String PREFIX = "EventManager-";
    private static final String QUEUED_EVENT_PREFIX = PREFIX + "Queued-";
    private static final String PROCESSED_EVENT_PREFIX = PREFIX + "Processed-";
    private static final String SUCCESS = "Success";
    private static final ImmutableList<String> SUCCESS_TYPES = ImmutableList.of(SUCCESS);
    private static final String SUCCESS_ATTEMPT_PREFIX = SUCCESS + "Attempt-";
    private static final String FAILURE = "Failure";
    private static final ImmutableList<String> FAILURE_TYPES = ImmutableList.of(FAILURE);
    private static final String FAILURE_ATTEMPT_PREFIX = FAILURE + "Attempt-";
    private static final String DB_READ = PREFIX + "DbRead";
    private static final String DB_WRITE = PREFIX + "DbWrite";

    private final DelayedCountersTracker mTracker = new DelayedCountersTracker();

    /**
     * Listener registry, guarded by locking on the set itself; being a HashSet, adding the same
     * listener twice keeps one entry.
     */
    private final Set<EventManagerProfilerListener> mListeners = new HashSet<>();

    /**
     * Get the singleton instance of this profiler.
     *
     * @return The singleton instance.
     */
    @Nonnull
    public static EventManagerProfiler getInstance() {
        return Holder.INSTANCE;
    }

    private EventManagerProfiler() {
    }

    /**
     * Add an observer for all profiling events.
     *
     * @param listener Listener to add.
     */
    public void addListener(@Nonnull final EventManagerProfilerListener listener) {
        Preconditions.checkNotNull(listener, "listener");
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    /**
     * Remove an observer for all profiling events.
     *
     * @param listener Listener to remove.
     */
    public void removeListener(@Nonnull final EventManagerProfilerListener listener) {
        Preconditions.checkNotNull(listener, "listener");
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * Track an event being queued up.
     *
     * @param event Queued event.
     * @param success True if success, false if failure.
     */
    public void onEventQueued(@Nonnull final Event event, final boolean success) {
        // For an event whose type name is X, a success increments EventManager-Queued-X under the
        // Success type by 1; a failure uses the Failure type instead and is logged as a warning.
        incrementAndLog(
                QUEUED_EVENT_PREFIX + event.getType().getName(),
                getResultCounterTypes(success),
                1,
                !success);

        // Listeners are called on a snapshot taken under the lock, so a callback can add or remove
        // listeners, and the lock is not held while listeners run.
        for (final EventManagerProfilerListener listener : getListenerCopy()) {
            listener.onEventQueued(event, success);
        }
    }

    public void onEventSuccess(@Nonnull final EventType type, final int batchSize, final int retries) {
        // The counter grows by the retries count, not by 1, and is tagged Success and
        // SuccessAttempt- plus the batch size, for example SuccessAttempt-5 for a batch of 5.
        incrementAndLog(
                PROCESSED_EVENT_PREFIX + type.getName(),
                ImmutableList.of(SUCCESS, SUCCESS_ATTEMPT_PREFIX + batchSize),
                retries,
                false);

        for (final EventManagerProfilerListener listener : getListenerCopy()) {
            listener.onEventProcessed(type, true, retries);
        }
    }

    public void onEventFailure(@Nonnull final EventType type, @Nonnull final String failureType, final int batchSize, final int retries) {
        // With failure type Timeout and a batch of 5, the types are Failure, Failure-Timeout and
        // FailureAttempt-5; the increment is again the retries count.
        incrementAndLog(
                PROCESSED_EVENT_PREFIX + type.getName(),
                ImmutableList.of(FAILURE, FAILURE + "-" + failureType, FAILURE_ATTEMPT_PREFIX + batchSize),
                retries,
                true);

        for (final EventManagerProfilerListener listener : getListenerCopy()) {
            listener.onEventProcessed(type, false, retries);
        }
    }

    private ImmutableSet<EventManagerProfilerListener> getListenerCopy() {
        synchronized (mListeners) {
            return ImmutableSet.copyOf(mListeners);
        }
    }

    private void incrementAndLog(@Nonnull final String name, @Nonnull final ImmutableList<String> types,
                                 final int increment, final boolean isFailure) {
        mTracker.incrementCounter(name, types, increment);
        if (isFailure) {
            DLog.warnf("%s %s", name, types);
        } else {
            DLog.devf("%s %s", name, types);
        }
    }

    public void submit() {
        mTracker.submit();
    }

    private static ImmutableList<String> getResultCounterTypes(final boolean success) {
        return success ? SUCCESS_TYPES : FAILURE_TYPES;
    }

    /**
     * The holder class is initialised on the first getInstance call, and Java class initialisation
     * makes that creation run once, even across threads.
     */
    private static class Holder {
        private static EventManagerProfiler INSTANCE = new EventManagerProfiler();
    }
}
