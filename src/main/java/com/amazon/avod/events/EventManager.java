package com.amazon.avod.events;

import android.content.Context;

import com.amazon.avod.events.batch.BatchedEventConfig;
import com.amazon.avod.events.perf.EventManagerProfiler;
import com.amazon.avod.http.internal.TokenKey;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.ExecutorBuilder;
import com.amazon.avod.threading.ProfiledThread;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.InitializationLatch;
import com.amazon.avod.util.compare.OrderBy;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Singleton;

/**
 * Singleton front end for the event store. Queueing runs on one single-thread executor and batch
 * processing on another. mCheckedOutEventIds keeps the two from handling the same row at the same
 * time.
 */
@Singleton
public class EventManager {
    /**
     * Rows fetched per check-out query. Each priority is paged by id in batches of this size.
     */
    private static final int BATCH_SIZE = 200;
    /**
     * ConcurrentHashMap rejects null values, so a non-null marker is stored. Only the presence of
     * the key is ever checked.
     */
    private static final String MAP_STRING_PROCESSED = "processed";
    /**
     * EventManagerWorker rejects null tasks, so a run with no pre or post work passes this
     * instead.
     */
    private static final Runnable NOOP_RUNNABLE = new Runnable() {
        @Override
        public void run() {
        }
    };
    /* The ids of events currently checked out for processing; also used as the lock guarding them. */
    private final Set<Long> mCheckedOutEventIds = Sets.newHashSet();
    /* The context of the EventManager that is not available as part of the
    constructor but is initialized post construction. */
    private Context mContext;
    /* Executor services to perform work in a background context */
    private final ExecutorService mQueueingExecutor;
    /**
     * Single-threaded, so worker runs and asynchronous deletions queued here execute one at a
     * time, in submission order.
     */
    private final ExecutorService mProcessingExecutor;
    /* Composite model that will create the appropriate concrete event models which handle the
    processing of an event */
    private final CompositeEventModelFactory mCompositeFactory;
    /* Support for updating and maintaining state used to manage events. */
    private final PersistenceFactory mPersistenceFactory;
    /**
     * Null until initialize() or initializeForTesting() completes. Every reader first waits on or
     * checks mInitializationLatch.
     */
    private EventPersistance mEventPersistence;
    /* Profiler used for capturing performance metrics of the EventManager */
    private final EventManagerProfiler mProfiler;
    /* The initialization latches used to block the initialize and the initialization of the
     dependencies are complete before the initialize continues */
    private final InitializationLatch mDependenciesLatch;
    private final InitializationLatch mInitializationLatch;
    /* The record of TokenKeys which have been invalidated, and whose events have been
     * deleted. Indexed by TokenKey. On getting a new TokenKey for deletion, first check to make sure 
     * it hasn't been previously purged. */
    private final ConcurrentHashMap<TokenKey, String> mInvalidatedTokenKeys;
    @Nonnull
    public static EventManager getInstance() {
        return Holder.sInstance;
    }

    public static void setInstance(@Nonnull final EventManager eventManager) {
        Holder.sInstance = eventManager;
    }

    /**
     * The new instance is not initialized. startInitializationAsync() and
     * setInitializationDependencies() must run again before it can queue events.
     */
    public static void resetInstance() {
        Holder.sInstance = new EventManager();
        }
    
    /**
     * Both executors have exactly one thread, which serializes queueing and serializes processing.
     */
    private EventManager() {
        this(
                new CompositeEventModelFactory(),
                ExecutorBuilder.newBuilderFor(EventManager.class, "QueueingThread")
                        .withFixedThreadPoolSize(1)
                        .allowCoreThreadExpiry()
                        .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
                        .buildTestFriendly(),
                ExecutorBuilder.newBuilderFor(EventManager.class, "ProcessingThread")
                        .withFixedThreadPoolSize(1)
                        .allowCoreThreadExpiry()
                        .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
                        .build(),
                    new PersistenceFactory(),
                EventManagerProfiler.getInstance());
    }
    
    /**
     * @param compositeFactory
     *            The event model factory to use for creating specific implementations of an event.
     *            This is broken out to ensure the maintenance of what events can be created is
     *            centralized.
     * @param queueingExecutor
     *            The serial executor used to queue events. Typically named "QueueingThread".
     * @param processingExecutor
     *            The serial executor used to process queued events. Typically named 
     *            "ProcessingThread".
     * @param persistenceFactory
     *            The factory creating the storage for the events.
     * @param profiler
     *            The performance profiler.
     */
    EventManager(
            @Nonnull final CompositeEventModelFactory compositeFactory,
            @Nonnull final ExecutorService queueingExecutor,
            @Nonnull final ExecutorService processingExecutor,
            @Nonnull final PersistenceFactory persistenceFactory,
            @Nonnull final EventManagerProfiler profiler) {
        mDependenciesLatch = new InitializationLatch(String.format(Locale.US, "%s:%s", getClass().getSimpleName(), "Dependencies"));
        mInitializationLatch = new InitializationLatch(this);
        mInvalidatedTokenKeys = new ConcurrentHashMap<TokenKey, String>();
        mCompositeFactory = compositeFactory;
        mQueueingExecutor = queueingExecutor;
        mProcessingExecutor = processingExecutor;
        mPersistenceFactory = persistenceFactory;
        mProfiler = profiler;
    }

    /**
     * Start the initialization of the EventManager asynchronously. Only the first call has an effect.
     * 
     * This is a non-blocking method that creates a background thread to wait for any dependencies
     * and then performs the necessary initialization required for queueing any events.
     */
    private boolean mHasInitializationStarted = false;
    private final Object mStartInitializationLock = new Object();
    /**
     * The flag is tested and set under the lock, so concurrent callers start at most one
     * initialize thread. setInitializationDependencies() may be called before or after this.
     */
    public void startInitializationAsync() {
        synchronized (mStartInitializationLock) {
            if (mHasInitializationStarted) {
                return;
            }

            ProfiledThread.startFor(new Runnable() {
                @Override
                public void run() {
                    // Blocks until setInitializationDependencies() has stored the context, which
                    // initialize() passes to the persistence.
                    mDependenciesLatch.waitOnInitializationUninterruptibly();
                    initialize();
                }
            }, String.format(Locale.US, "%s:%s", getClass().getSimpleName(), "Initialize"));

            // Set only after the thread has started, so a call that throws before this point lets
            // a later call try again.
            mHasInitializationStarted = true;
        }
    }

    /**
     * Set any internal dependencies of the EventManager needed to initialize the EventManager.
     * 
     * @param context
     *            The context required for the EventManager
     */
    public void setInitializationDependencies(@Nonnull final Context context) {
        // Start the latch
        mDependenciesLatch.start(30, TimeUnit.SECONDS);

        // Assign the dependencies and complete the latch.
        mContext = Preconditions.checkNotNull(context, "context");
        mDependenciesLatch.complete();
    }

    /**
     * Creates the event persistence. This should only be called after the dependencies are in place.
     */
    public void initialize() {
        // mContext must already be set; startInitializationAsync() guarantees this by waiting on
        // the dependencies latch first.
        mInitializationLatch.start(120, TimeUnit.SECONDS);
        mEventPersistence = mPersistenceFactory.newPersistence(mContext, mCompositeFactory, EventPersistenceConfig.INSTANCE);
        mInitializationLatch.complete();
    }

    /**
     * This is meant for tests: it initializes the EventManager with a persistence that stores
     * nothing instead of the actual database implementation.
     */
    public void initializeForTesting() {
        // The test persistence returns null from getEvents, so every worker run ends each priority
        // after its first query.
        mInitializationLatch.start(120, TimeUnit.SECONDS);
        mEventPersistence = mPersistenceFactory.newTestPersistence();
        mInitializationLatch.complete();
    }

    /** Blocks until the event manager has been fully initialized. */
    public void waitOnInitializationUninterruptibly() {
        mInitializationLatch.waitOnInitializationUninterruptibly();
    }

    /**
     * Register an event type and the corresponding {@link EventModelFactory} to create
     * processors for the type event. After registering the event, {@link #queueEvent(EventData)}
     * can accept events of that type.
     * 
     * @param type Event type
     * @param factory {@link EventModelFactory}
     */
    public void registerEventType(@Nonnull final EventType type, @Nonnull final EventModelFactory factory) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(factory);
        mCompositeFactory.registerEventType(type, factory);
    }

    /** Queue an event. The event will be persisted. */
    public void queueEvent(@Nonnull final EventData eventData) {
        Preconditions.checkNotNull(eventData);
        //Check that the database is initialized and ready
        mInitializationLatch.checkInitialized();
        // Runs on the caller's thread and throws instead of waiting if initialization has not
        // completed.
        final Event event = mCompositeFactory.createEvent(eventData);
        Preconditions.checkState(event!=null, "Event type %s is not recognized", eventData.getType());
        queueEventInternal(event);
    }

    /** Queue an event on the queueing executor. The event will be persisted. */
    public void queueEventAsync(@Nonnull final EventData eventData) {
        Preconditions.checkNotNull(eventData);
        // The event is built on the caller's thread, so an unregistered type fails here rather
        // than inside the executor.
        final Event event = mCompositeFactory.createEvent(eventData);
        Preconditions.checkState(event!=null, "Event type %s is not recognized", eventData.getType());
        mQueueingExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Lets callers queue before initialization finishes. Until then this task blocks
                // the single queueing thread and every task behind it.
                mInitializationLatch.waitOnInitializationUninterruptibly();
                queueEventInternal(event);
            }
        });
    }

    /**
     * Queue an event on the queueing executor. The event will be persisted and then processed by the 
     * EventManager by that same worker thread.
     */
    public void processEventAsync(final EventData eventData) {
        Preconditions.checkNotNull(eventData);
        final Event event = mCompositeFactory.createEvent(eventData);

        Preconditions.checkState(event != null, "Event type %s is not recognized", eventData.getType());
        mQueueingExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mInitializationLatch.waitOnInitializationUninterruptibly();
                // Queueing and check-out share this lock. checkOutEvents, which takes the same
                // lock, therefore either misses the new row or sees its id already checked out and
                // drops it. The id is added even when the event was discarded as invalidated.
                synchronized (mCheckedOutEventIds) {
                    queueEventInternal(event);
                    mCheckedOutEventIds.add(event.getId());
                }
                // Processed outside the lock so the processing worker is not held up while this
                // event runs.
                processEventInternal(event);
                synchronized (mCheckedOutEventIds) {
                    // Released so a later run can pick the row up if it is still unprocessed.
                    mCheckedOutEventIds.remove(event.getId());
                    DLog.devf("EventManager: Done with id %d. Checked-out: %s", event.getId(), mCheckedOutEventIds);
                }
            }
        });
    }

    /**
     * Process the events that are present. The pre and post processing tasks will be handled
     * with no-op runnables.
     */
    public synchronized void run() {
        // Each call enqueues one worker. Workers run one after another on the processing thread.
        run(NOOP_RUNNABLE, NOOP_RUNNABLE);
    }
    
    /*
     * Process the events present with the provided runnables executing on the same worker thread
     * as the processing task itself to preserve ordering.
     */
    public synchronized void run (@Nonnull final Runnable preProcessRunnable, @Nonnull final Runnable postProcessRunnable) {
        DLog.logf("EventManager: processing events...");
        // The pre task runs before the first priority and the post task after the last, all on the
        // processing thread.
        mProcessingExecutor.execute(new EventManagerWorker(preProcessRunnable, postProcessRunnable));
    }

    /**
     * Temporarily allow events of a single type to be processed a bit more rapidly.
     *
     * <p>Forced processing is enabled before a processing run and disabled again after it.
     *
     * <p>This method will queue the event processing on the processing executor, so the exact timing that the
     * forced-processing is started cannot be relied upon.
     *
     * @param batchConfig A BatchedEventConfig for the event type to be force-processed.
     * @param onFlushComplete A Runnable to be invoked once the event has flushed.
     */
    public synchronized void flush(@Nonnull final BatchedEventConfig batchConfig, @Nullable final Runnable onFlushComplete) {
        // The enabling task runs as the worker's pre task and the disabling task as its post task.
        // Forced processing therefore covers the whole run, and onFlushComplete, which may be
        // null, runs only after forced processing is switched off.
        class FlushTask implements Runnable {
            private final boolean mEnableForcedProcessing;
            private final Runnable mPostProcessRunnable;

            FlushTask(final boolean enableForcedProcessing, @Nullable final Runnable postProcessRunnable) {
                mEnableForcedProcessing = enableForcedProcessing;
                mPostProcessRunnable = postProcessRunnable;
            }

            @Override
            public void run() {
                DLog.logf("%s force processing of %s events",
                        mEnableForcedProcessing ? "Enabling" : "Disabling",
                        batchConfig.getEventType());
                batchConfig.setForceProcess(mEnableForcedProcessing);
                if (mPostProcessRunnable != null) {
                    mPostProcessRunnable.run();
                }
            }
        }

        run(new FlushTask(true, null), new FlushTask(false, onFlushComplete));
    }

    /**
     * Delete and invalidate all events associated with the provided {@link TokenKey}. 
     * This method is blocking and when completed all events will be deleted from the storage.
     * 
     * @param tokenKey
     *            The token key who's invalidated events will be deleted. If it was already invalidated, no action is taken.
     */
    public void deleteAndInvalidateEvents(@Nonnull final TokenKey tokenKey) {
        Preconditions.checkNotNull(tokenKey, "tokenKey");
        // Presence of the key means its events were already deleted. The check and the later put
        // are not atomic, so concurrent calls for the same key may both run the delete.
        if (mInvalidatedTokenKeys.get(tokenKey) != null) {
            return;
        }
        // Blocks the caller until initialization and the deletion have both completed.
        deleteAndInvalidateEventsInner(tokenKey);
    }

    /**
     * Delete and invalidate all events associated with the provided {@link TokenKey}. 
     * This method is not blocking.
     * 
     * @param tokenKey
     *            The token key who's event will be deleted. If it was already invalidated, no action is taken.
     */
    public void deleteAndInvalidateEventsAsync(@Nonnull final TokenKey tokenKey) {
        Preconditions.checkNotNull(tokenKey, "tokenKey");
        if (mInvalidatedTokenKeys.get(tokenKey) != null) {
            return;
        }
        // Queued behind any pending worker runs. Because submit() is used, an exception from the
        // task is stored in the discarded Future instead of reaching the thread.
        mProcessingExecutor.submit(new Runnable() {
            @Override
            public void run() {
                deleteAndInvalidateEventsInner(tokenKey);
            }
        });
    }

    /* Inner helper method for deleteAndInvalidateEvents that hold the lock */
    private synchronized void deleteAndInvalidateEventsInner(@Nonnull final TokenKey tokenKey) {
        // Waits for initialization while holding this object's monitor, which also blocks run(),
        // flush() and cleanUpEvents() callers.
        waitOnInitializationUninterruptibly();
        mEventPersistence.deleteEvents(tokenKey.getAccountDirectedId(), tokenKey.getProfileDirectedId());
        // Marked only after deleteEvents returns, and regardless of its boolean result. From then
        // on, events for this key are dropped when queued or processed.
        mInvalidatedTokenKeys.put(tokenKey, MAP_STRING_PROCESSED);
    }

    /**
     * Cleans up stored events through the event persistence.
     */
    public synchronized void cleanUpEvents() {
        // Throws rather than waits if initialization has not completed.
        mInitializationLatch.checkInitialized();
        mEventPersistence.cleanUpEvents();
    }
    
    /*
     * Queues an event and updates the profiler appropriately.
     */
    private void queueEventInternal(final Event event) {
        // Events whose token key was invalidated are logged and dropped. The profiler records only
        // attempted queues.
        if (!isInvalidated(event)) {
            final boolean queueSuccessful = event.queue(mEventPersistence);
            mProfiler.onEventQueued(event, queueSuccessful);
        } else {
            DLog.warnf("EventManger: Discarding request to queue event because it is restricted. %s event %s (id = %s)", 
                    event.getType(), event.getName(), event.getId());
        }
    }

    /*
     * Processes an event and hands the response to the event's policy.
     */
    private void processEventInternal(final Event event) {
        if (!isInvalidated(event)) {
            final EventResponse response  = event.process(mEventPersistence);
            DLog.devf("EventManager: Processed %s event %s (id = %s); response = %s", event.getType(), event.getName(), event.getId(), response);
            // The policy receives the persistence, so it decides what happens to the stored row
            // after processing.
            event.getPolicy().onResponse(response, event, mEventPersistence);
        } else {
            DLog.warnf("EventManger: Discarding request to process event because it is restricted. %s event %s (id = %s)", 
                    event.getType(), event.getName(), event.getId());
        }
    }

    /* Helper method that checks if the event def's corresponding token key has been invalidated.*/
    private boolean isInvalidated(final Event event) {
        final TokenKey tokenKey = event.getTokenKey();

        // An event with no token key is never treated as invalidated.
        return tokenKey != null && mInvalidatedTokenKeys.containsKey(tokenKey);
    }

    /*
     * Worker that checks out the queued events priority by priority in batches, processes them
     * and releases them again.
     */
    private class EventManagerWorker implements Runnable {
        private final Runnable mPreProcessTask;
        private final Runnable mPostProcessTask;

        public EventManagerWorker (
                @Nonnull final Runnable preProcessTask,
                @Nonnull final Runnable postProcessTask) {
            mPreProcessTask = Preconditions.checkNotNull(preProcessTask, "preProcessTask");
            mPostProcessTask = Preconditions.checkNotNull(postProcessTask, "postProcessTask");
        }

        @Override
        public void run() {
            mInitializationLatch.waitOnInitializationUninterruptibly();
            mPreProcessTask.run();
            // Priorities are handled in enum declaration order. Each one is fully drained before
            // the next one starts.
            for (final EventPriority priority : EventPriority.values()) {
                processPriority(priority);
            }

            mPostProcessTask.run();
            mProfiler.submit();
            DLog.logf("EventManager: processing complete");
        }
        
        /*
         * Gets events in batches with a specific priority and processes them.
         */
        private void processPriority(@Nonnull final EventPriority priority) {
            // The first query asks for _id > -1, which matches every non-negative id.
            long previousId = -1L;
            EventQueryRequest eventQueryRequest = getRequest(priority, previousId);
            List<EventData> checkedOutEventIds = checkOutEvents(eventQueryRequest);
            // The loop ends when persistence returns null or an empty list. A batch whose rows are
            // all checked out elsewhere comes back empty and also ends this priority for the
            // current run.
            while (checkedOutEventIds != null && checkedOutEventIds.size() > 0) {
                DLog.devf("EventManager: Processing [%s] events, batch starting with id = %d containing %d events.",
                        priority, checkedOutEventIds.get(0).getId(), checkedOutEventIds.size());
                previousId = -1L;
                for (EventData eventData : checkedOutEventIds) {
                    processEventData(eventData);
                    // The next page starts after the highest id handled. For example, a batch with
                    // ids 1 to 200 leads to the query _id > 200. Rows left unprocessed are
                    // therefore not fetched again in this run.
                    previousId = Math.max(previousId, eventData.getId());
                }
                releaseProcessedEvents(checkedOutEventIds);
                eventQueryRequest = getRequest(priority, previousId);
                checkedOutEventIds = checkOutEvents(eventQueryRequest);
            }
            DLog.devf("EventManager: Processing [%s] events - done.", priority);
        }

        private List<EventData> checkOutEvents(final EventQueryRequest eventQuery) {
            synchronized (mCheckedOutEventIds) {
                // Fetching and marking happen under one lock, so processEventAsync cannot claim a
                // row between the two steps.
                List<EventData> eventDatas = mEventPersistence.getEvents(eventQuery);
                if (eventDatas == null) {
                    return null;
                }
                Iterator<EventData> allEvents = eventDatas.iterator();
                while (allEvents.hasNext()) {
                    EventData event = allEvents.next();
                    long eventId = event.getId();
                    // A row already checked out elsewhere is removed from this batch. Adding its
                    // id again to the Set has no effect.
                    if (mCheckedOutEventIds.contains(eventId)) {
                        allEvents.remove();
                    }
                    mCheckedOutEventIds.add(eventId);
                }
                DLog.devf("EventManager: Checked-out: %s", mCheckedOutEventIds);
                return eventDatas;
            }
        }

        private void releaseProcessedEvents(final List<EventData> processedEvents) {
            synchronized (mCheckedOutEventIds) {
                for (EventData eventData : processedEvents) {
                    // The list holds only rows this worker checked out, so ids claimed by
                    // processEventAsync stay claimed.
                    mCheckedOutEventIds.remove(eventData.getId());
                }

                DLog.devf("EventManager: Checked-out: %s", mCheckedOutEventIds);
            }
        }

        /*
         * Converts an individual EventData row into an Event that that can be processed.
         */
        private boolean processEventData(final EventData eventData) {
            
            // A row whose type has no registered factory is skipped and stays unprocessed.
            final Event event = mCompositeFactory.createEvent(eventData);
            if (event != null) {
                processEventInternal(event);
                return true;
            } else {
                return false;
            }
        }
        
        private EventQueryRequest getRequest(
                @Nonnull final EventPriority priority, 
                final long lastId) {
            // Builds the selection "Priority = ? AND Processed = ? AND _id > ?" with arguments
            // [ordinal, "0", lastId]. Results are ordered by _id ascending with limit "0, 200".
            return EventQueryRequestBuilder.start()
                    .addPriorityMatch(priority)
                    .addIsProcessedMatch(false)
                    .addMatch(EventQueryRequest.Fields.ID, EventQueryRequest.MatchType.GREATER, String.valueOf(lastId))
                    .addOrderBy(new OrderBy(EventQueryRequest.Fields.ID, OrderBy.Direction.ASC))
                    .setLimit(0, BATCH_SIZE).build();
        }
    }

    /* Static holder class for singleton instance of the EventManager in production */
    private static class Holder {
        /**
         * Volatile so that a replacement from setInstance or resetInstance is visible to all
         * threads. The default instance is created when Holder is first loaded.
         */
        private static volatile EventManager sInstance = new EventManager();
    }

    static class PersistenceFactory {
        public EventPersistance newPersistence (
                @Nonnull final Context context,
                @Nonnull final CompositeEventModelFactory factory,
                @Nonnull final EventPersistenceConfig config) {
            
            final EventPersistance primaryPersistence = new DBEventPersistance(context, factory);
            final EventPersistance inMemoryPersistance = 
                    new DBEventPersistance(new InMemoryEventsDBOSupplier(context), factory);
            
            // The config decides whether the in-memory store is used and for which event types.
            final DualEventPersistence dualEventPersistence = 
                    new DualEventPersistence(primaryPersistence, 
                                             inMemoryPersistance,
                                             config.shouldUseInMemoryStorage(),
                                             config.getInMemoryEventTypeAllowlisted());
            return  dualEventPersistence;
        }
        
        public EventPersistance newTestPersistence () {
            // Reports success for every write and delete. Reads return null or 0, so nothing is
            // ever fetched for processing.
            return new EventPersistance() {
                
                @Override
                public boolean persistEvent(final EventData def) {
                    return true;
                }
                
                @Nullable
                @Override
                public List<EventData> getEvents(final EventQueryRequest eventQuery) {
                    return null;
                }
                
                @Nullable
                @Override
                public EventData getEvent(final long eventId) {
                    return null;
                }
                
                @Override
                public long getTotalEventsSize(final Collection<Long> eventIds) {
                    return 0;
                }
                
                @Override
                public void cleanUpEvents() {
                }         
                
                @Override
                public boolean deleteEvents(@Nonnull final String accountDirectedId, @Nullable final String profileDirectedId) {
                    return true;
                }
                
                @Override
                public boolean deleteEvent(final EventData eventData) {
                    return true;
                }
            };
        }
    }
}
