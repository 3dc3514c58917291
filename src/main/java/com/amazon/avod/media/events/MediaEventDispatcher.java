/*
 * Buffers media events from a MediaEventQueue and groups them into batches. Each batch is
 * serialized as a JSON-array record, persisted through MediaReportDAO and handed to
 * MediaReportDispatcherServices, which deletes the record through a callback once it finishes.
 * Batches are cut in four ways: bootstrap drains persisted events, newEvent fires when batch depth
 * is reached or an event type is forced, and flush runs either on a one-shot timer or when called
 * directly. All queue, DAO, in-flight and config state is guarded by one reentrant lock. DB work
 * is expected on executor threads, and the first such call caches the AloysiusConfig values.
 */
package com.amazon.avod.media.events;

import static com.amazon.avod.util.Preconditions2.checkArgumentWeakly;
import static com.amazon.avod.util.Preconditions2.checkStateWeakly;
import static com.google.common.base.Preconditions.checkNotNull;

import android.database.sqlite.SQLiteBlobTooBigException;
import android.os.Build;

import com.amazon.avod.media.events.clientapi.BatchConfig;
import com.amazon.avod.media.events.clientapi.EventConfig;
import com.amazon.avod.media.events.dao.MediaReportDAO;
import com.amazon.avod.media.events.dao.MediaReportRecord;
import com.amazon.avod.media.events.model.MediaEvent;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetadataEvent;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDiagnosticEvent;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.qos.metadata.QOSEventName;
import com.amazon.avod.qos.metrics.MetricsBuilder;
import com.amazon.avod.qos.reporter.AloysiusDiagnosticsState;
import com.amazon.avod.qos.reporter.QosEventReporterFactory;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implementation of {@link MediaEventQueueListener}. {@link MediaEvent}s will be added to the {@link MediaEventQueue} up to a batch limit or a timeout period,
 * either of which would be provided in {@link BatchConfig}.
 * When one of these 2 conditions is satisfied, {@link MediaEvent}s added in the {@link MediaEventQueue} will be persisted to local DB and
 * dispatched through {@link MediaReportDispatcherServices}.
 */
public class MediaEventDispatcher implements MediaEventQueueListener {

    /**
     * Key of the custom metadata payload that carries the device's first supported ABI.
     */
    private static final String SUPPORTED_ABI_KEY_STRING = "supportedAbi";

    // Payload size in bytes from which a record is dropped instead of inserted, when configured
    private static final long ANDROID_DB_RECORD_MAX_SIZE = 1992294;

    private final MediaReportDAO mMediaReportDAO;
    private final MediaReportDispatcherServices mMediaReportDispatcherServices;
    private final ScheduledExecutorService mScheduledExecutorService;
    private final MediaEventQueue mMediaEventQueue;
    private final Executor mExecutor;
    /**
     * Reentrant because locked methods call each other. For example, serializeEventsAndDispatch
     * holds it while calling sanitizeRecordsAndDispatchNOldest, which calls dispatch and
     * getAllRecordIds, each of which locks again.
     */
    private final Lock mQueueOperationsLock;
    /**
     * Replaced as a whole by setEventConfig; newEvent reads it only to check the forceDispatch
     * flag of the incoming event's type.
     */
    private final Map<MediaEvent.MediaEventType, EventConfig> mEventConfig = new HashMap<>();
    /**
     * DB record ids handed to the dispatcher services whose RemoveFromDB callback has not yet run.
     * Sanitizing excludes them, so a record is neither dropped nor dispatched twice while in
     * flight; a plain TreeSet, so it is touched only under the lock.
     */
    private final NavigableSet<Long> mRecordsInFlight;

    private final AloysiusConfig mAloysiusConfig;

    /**
     * This field and the int limits below stay false or 0 until cacheConfigs runs. Each executor
     * task calls validateDBOperationsRunOnThreadPool first so that the values are loaded before
     * use.
     */
    private boolean mShouldDropGiantRowsInsteadOfInserting;

    private boolean mShouldDropDatabaseOnGiantRow;

    private int mMaxRecordsAllowedInDB;

    private int mMaxRecordsToSendPerDispatch;

    private int mMaxEventsToSerializePerCall;

    /**
     * Once set, the cached configs are never re-read for the life of this instance.
     */
    private boolean mAreConfigsCached = false;

    /**
     * The pending one-shot flush, or null when none is scheduled.
     */
    private ScheduledFuture<?> mNextPeriodExecution;

    /**
     * Null until setBatchConfig or a completion callback supplies one. While it is null, newEvent
     * dispatches only forced events and no periodic flush is scheduled.
     */
    private BatchConfig mBatchConfig;

    private PlaybackEventReporter mPlaybackEventReporter;

    /**
     * Concurrent set, so listeners can be added or removed without the lock while another thread
     * iterates over them.
     */
    private Set<BatchDispatcher> mBatchListeners;

    /**
     * When the master controller enables Aloysius, starts the periodic flush.
     * setPeriodicDispatchTrigger still does nothing until a batch config is present.
     */
    private final AloysiusCyclicEventMasterController.AloysiusCyclicEventMasterListener mCyclicEventMasterListener = enableAloysius -> {
        if (enableAloysius) {
                setPeriodicDispatchTrigger();
        }
    };

    /**
     * Injected entry point; it builds a one-thread executor, so all queued DB tasks of this
     * dispatcher run one after another.
     */
    @Inject
    public MediaEventDispatcher(
            @Nonnull final MediaEventQueue mediaEventQueue,
            @Nonnull final MediaReportDAO mediaReportDAO,
            @Nonnull final MediaReportDispatcherServices mediaReportDispatcherServices,
            @Nonnull final ScheduledExecutorService scheduledExecutorService,
            @Nonnull final QosEventReporterFactory reporterFactory,
            @Nonnull final BatchDispatcherListener batchDispatcherListener) {
        this(
                mediaEventQueue,
                mediaReportDAO,
                mediaReportDispatcherServices,
                scheduledExecutorService,
                checkNotNull(reporterFactory, "reporterFactory").newStandaloneEventReporter(null),
                batchDispatcherListener,
                AloysiusConfig.getInstance(),
                ScheduledExecutorBuilder.newBuilderFor(MediaEventDispatcher.class)
                        .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
                        .withFixedThreadPoolSize(1).build());
    }

    /**
     * Package-private constructor that takes the reporter, config and executor directly instead of
     * building them.
     */
    MediaEventDispatcher(
            @Nonnull final MediaEventQueue mediaEventQueue,
            @Nonnull final MediaReportDAO mediaReportDAO,
            @Nonnull final MediaReportDispatcherServices mediaReportDispatcherServices,
            @Nonnull final ScheduledExecutorService scheduledExecutorService,
            @Nonnull final PlaybackEventReporter playbackEventReporter,
            @Nonnull final BatchDispatcherListener listener,
            @Nonnull final AloysiusConfig aloysiusConfig,
            @Nonnull final Executor executor) {
        mMediaEventQueue = checkNotNull(mediaEventQueue, "mediaEventQueue");
        mMediaReportDAO = checkNotNull(mediaReportDAO, "mediaReportDAO");
        mMediaReportDispatcherServices = checkNotNull(mediaReportDispatcherServices, "mediaReportDispatcherServices");
        mScheduledExecutorService = checkNotNull(scheduledExecutorService, "scheduledExecutorService");
        mQueueOperationsLock = new ReentrantLock();
        mBatchListeners = Sets.newConcurrentHashSet();
        mBatchListeners.add(checkNotNull(listener, "batchDispatcherListener"));
        mPlaybackEventReporter = checkNotNull(playbackEventReporter, "reporter");
        mRecordsInFlight = Sets.newTreeSet();
        mAloysiusConfig = checkNotNull(aloysiusConfig, "aloysiusConfig");
        mExecutor = checkNotNull(executor, "executor");
    }

    /**
     * Drains events and records left from earlier runs and then starts listening to the queue. The
     * listener must be registered first so that a later enable signal can start the periodic flush
     * for bootstrapped events.
     */
    public void bootstrap(final String appInstanceId) {

        // This must be done before bootstrapping from DB, to ensure that any events bootstrapped will trigger dispatch
        AloysiusCyclicEventMasterController.getInstance().registerListener(mCyclicEventMasterListener);

        // All bootstrap DB work runs as one executor task while holding the lock.
        mExecutor.execute(() -> {
            validateDBOperationsRunOnThreadPool();

            mQueueOperationsLock.lock();
            try {
                // reporting appInstanceId
                reportNonfatalError(String.valueOf(appInstanceId), "AloysiusBootstrapAppInstanceID");

                mMediaReportDAO.clearLegacyPersistedEventsTable();

                // reporting the current state of the db
                reportNonfatalError(String.valueOf(getAllRecordIds().size()), "AloysiusBootstrapTotalRecords");

                // Existing records are trimmed to the DB limit and the oldest ones dispatched
                // before any queued events are turned into new records.
                sanitizeRecordsAndDispatchNOldest();

                if (mAloysiusConfig.shouldDeleteOversizedEventDB()) {
                    long databaseSize = mMediaEventQueue.sizeIncludingNullAppInstanceId();
                    PlayerDLog.logf("aloysius bootstrap: total count on disk: %d", databaseSize);
                    reportNonfatalError(String.valueOf(databaseSize), "AloysiusBootstrapTotalEvents");
                    // The whole queue is cleared, not just the excess. For example, with a limit
                    // of 5000 and 6000 events on disk, all 6000 are deleted.
                    if (databaseSize > mAloysiusConfig.getMaxEventsToLoadAtBootstrap()) {
                        final int deletedRecords = mMediaEventQueue.clear();
                        reportNonfatalError(String.valueOf(deletedRecords), "AloysiusBootstrapDroppedEvents");
                        PlayerDLog.logf("aloysius bootstrap: dropped: %d", deletedRecords);
                    }
                }

                // Groups events by appInstanceId. LinkedListMultimap keeps insertion order, so
                // each group keeps the order in which bootstrap returned its events, and no record
                // mixes events from different app instances.
                ListMultimap<String, MediaEventQueue.PersistentMediaEvent> eventsMap = LinkedListMultimap.create();
                for (MediaEventQueue.PersistentMediaEvent persistentMediaEvent: mMediaEventQueue.bootstrap()) {
                    eventsMap.put(persistentMediaEvent.getAppInstanceId(), persistentMediaEvent);
                }

                for (String id: eventsMap.keySet()) {
                    final List<MediaEventQueue.PersistentMediaEvent> events = eventsMap.get(id);
                    PlayerDLog.logf("aloysius bootstrap: draining queue events, appInstanceId: %s, events: %d", id, events.size());
                    // Each app instance's leftovers become one record, whatever the batch depth or
                    // the per-call serialize limit.
                    serializeEventsAndDispatch(id, events);
                }
                // Registered only after the drain, so bootstrapped events are already written as
                // records before this dispatcher is added as the queue's listener.
                mMediaEventQueue.registerMediaEventQueueListener(this);
                mMediaEventQueue.setAppInstanceId(appInstanceId);

                // Adds the ABI event to the queue after the current appInstanceId is set, so it is
                // batched with this run's events.
                reportSupportedAbi();
            } finally {
                mQueueOperationsLock.unlock();
            }
        });
    }

    @Override
    public void newEvent(@Nonnull final MediaEventQueue.PersistentMediaEvent event) {
        // Runs on the executor under the lock. The batch size is the smaller of the batch depth
        // and the per-call serialize limit. For example, depth 50 with a limit of 20 gives a batch
        // size of 20; a queue of 25 then sends the 20 oldest and leaves 5 queued.
        mExecutor.execute(() -> {
            validateDBOperationsRunOnThreadPool();

            mQueueOperationsLock.lock();
            try {
                final long queueSize = mMediaEventQueue.size();
                if (queueSize > 0) {
                    // With no batch config the depth counts as unlimited, but only the forced
                    // branch can then dispatch, because the else branch also needs a config.
                    final int maxEvents = (mBatchConfig == null ? Integer.MAX_VALUE : mBatchConfig.getDepth());
                    final long batchSize = Math.min(maxEvents, mMaxEventsToSerializePerCall);
                    final EventConfig eventConfig = mEventConfig.get(event.getEventType());

                    // Checks if the event's forceDispatch switch is turned on, if yes it dispatches the event irrespective of whether depth is reached
                    if (shouldForceDispatchMediaEvent(eventConfig)) {
                        PlayerDLog.devf("Force dispatching the following event: %s", event.getEventType());
                        // A forced event sends the whole queue, not just one batch, under the
                        // incoming event's appInstanceId.
                        serializeEventsAndDispatch(checkNotNull(event, "event").getAppInstanceId(), mMediaEventQueue.peek(queueSize));
                    }
                    // Dispatch the events if batchSize is reached
                    else if (mBatchConfig != null && queueSize >= batchSize) {
                        serializeEventsAndDispatch(checkNotNull(event, "event").getAppInstanceId(), mMediaEventQueue.peek(batchSize));
                    }
                }
            } finally {
                mQueueOperationsLock.unlock();
            }
        });
    }

    /**
     * All three must hold: a config exists for the type, that config asks for a forced dispatch,
     * and the global Aloysius switch allows it.
     */
    private boolean shouldForceDispatchMediaEvent(@Nullable final EventConfig eventConfig) {
        return eventConfig != null && eventConfig.getForceDispatch() && mAloysiusConfig.shouldForceDispatchAloysiusEventsByBootstrap();
    }

    /**
     * Peeks all events from {@link MediaEventQueue} and serializes and dispatches them to the underlying {@link MediaReportDispatcherServices}.
     */
    public void flush() {
        // Sends every queued event as one record, labelled with the first event's appInstanceId.
        // Events with another id only trip the weak argument check in serializeEventsAndDispatch.
        mExecutor.execute(() -> {
            validateDBOperationsRunOnThreadPool();

            mQueueOperationsLock.lock();
            try {
                //noinspection ConstantConditions
                final List<MediaEventQueue.PersistentMediaEvent> peekItems = mMediaEventQueue.peek(mMediaEventQueue.size());
                if (!peekItems.isEmpty()) {
                    serializeEventsAndDispatch(peekItems.get(0).getAppInstanceId(), peekItems);
                }
            } finally {
                mQueueOperationsLock.unlock();
            }
        });
    }

    /**
     * Turns one batch into a record, stores it or drops it, removes the events from the queue and
     * then dispatches the oldest pending records. An empty list returns at once, so no timer is
     * cancelled or rescheduled.
     */
    private void serializeEventsAndDispatch(@Nonnull final String appInstanceId,
                                            final List<MediaEventQueue.PersistentMediaEvent> events) {
        if (events.size() <= 0) {
            return;
        }
        // Check that every event in the batch has the batch's appInstanceId
        checkNotNull(appInstanceId, "appInstanceId");
        for (final MediaEventQueue.PersistentMediaEvent event : events) {
            checkArgumentWeakly(
                    appInstanceId.equalsIgnoreCase(event.getAppInstanceId()),
                    "Attempted to add event with appinstanceid %s to batch with appinstanceid %s",
                    event.getAppInstanceId(),
                    appInstanceId);
        }
        validateDBOperationsRunOnThreadPool();

        mQueueOperationsLock.lock();
        try {
            // Cancelling here and rescheduling in the finally block restarts the period, so the
            // next timed flush counts from this batch.
            cancelPeriodicDispatchTrigger();

            final MediaReportRecord mediaReportRecord = createMediaReportRecord(appInstanceId, events);
            if (mShouldDropGiantRowsInsteadOfInserting &&
                    mediaReportRecord.getPayload().getBytes(StandardCharsets.UTF_8).length >= ANDROID_DB_RECORD_MAX_SIZE) {
                // Builds the report of a dropped oversized record as "type:length," per event. The
                // length is the event payload's character count.
                final StringBuilder droppedRecordBreakdown = new StringBuilder();
                for (final MediaEventQueue.PersistentMediaEvent event : events) {
                    droppedRecordBreakdown.append(event.getEventType());
                    droppedRecordBreakdown.append(':');
                    droppedRecordBreakdown.append(event.getPayload().length());
                    droppedRecordBreakdown.append(',');
                }

                final String logString = droppedRecordBreakdown.toString();
                reportNonfatalError(logString, "AloysiusRecordInsertOversized");
            } else {
                mMediaReportDAO.insert(mediaReportRecord);
            }
            // Runs on both paths, so events of a dropped oversized record are not retried. If
            // insert throws, this is skipped and the events stay queued.
            mMediaEventQueue.remove(appInstanceId, getSequenceIds(events));

            notifyListeners();
            // Dispatches the new record along with any other pending records that are not in
            // flight, up to the per-dispatch limit.
            sanitizeRecordsAndDispatchNOldest();
        } finally {
            mQueueOperationsLock.unlock();
            // In finally, so the timer is renewed even after an exception. It runs after unlock,
            // but setPeriodicDispatchTrigger takes the lock itself.
            setPeriodicDispatchTrigger();
        }
    }

    /**
     * Runs on the caller's thread under the lock only, and passes the same map to the queue so
     * both sides see the same per-type settings.
     */
    public void setEventConfig(@Nonnull final Map<MediaEvent.MediaEventType, EventConfig> config) {

        mQueueOperationsLock.lock();
        try {
            mEventConfig.clear();
            mEventConfig.putAll(config);
            mMediaEventQueue.setEventConfig(config);
        } finally {
            mQueueOperationsLock.unlock();
        }
    }

    // Helpers

    private void dispatch(final String appInstanceId, final long recordId) {
        // The record is marked in flight before the services receive it, so a sanitize pass during
        // sending skips it.
        validateDBOperationsRunOnThreadPool();

        mQueueOperationsLock.lock();
        try {
            // When sending a payload to dispatcher, keep track of it being "in-flight" using the recordID. Use with removeFromDB execution callback
            mRecordsInFlight.add(recordId);

            // onComplete execution callback is what removes succesfully dispatched payload from db.
            final RemoveFromDB removeFromDB = new RemoveFromDB(recordId);
            // The same RemoveFromDB instance fills both callback slots, so whichever callback the
            // services call deletes the record and clears its in-flight mark.
            mMediaReportDispatcherServices.dispatch(appInstanceId, new RecordInflator(recordId), removeFromDB, removeFromDB);
        } finally {
            mQueueOperationsLock.unlock();
        }
    }

    @Nullable
    private List<String> getEventsFromRecord(final long recordId) throws JSONException {
        // Returns the record's events as separate JSON strings, or null when the id is no longer
        // in the DB.
        validateDBOperationsRunOnThreadPool();

        mQueueOperationsLock.lock();
        try {
            final MediaReportRecord record = mMediaReportDAO.getById(recordId);
            if (record != null) {
                return getEventsFromPayload(record.getPayload());
            } else {
                PlayerDLog.errorf("Unexpected missing record %s in database.", Long.toString(recordId));
                return null;
            }
        } finally {
            mQueueOperationsLock.unlock();
        }
    }

    /**
     * Lets the dispatcher services load a record's events only when they send it, instead of
     * holding payloads in memory.
     */
    public interface IRecordInflator {
        @Nullable
        List<String> inflate() throws JSONException;
        long getRecordId();
    }

    /**
     * Holds only the record id. inflate reads the DB on each call, so it must run on one of the
     * expected thread pools.
     */
    public class RecordInflator implements IRecordInflator {
        private final long mRecordId;

        public RecordInflator(final long recordId) {
            mRecordId = recordId;
        }

        @Nullable
        @Override
        public List<String> inflate() throws JSONException {
            validateDBOperationsRunOnThreadPool();
            return getEventsFromRecord(mRecordId);
        }

        public long getRecordId() {
            return mRecordId;
        }
    }

    private class RemoveFromDB implements MediaReportDispatcherServices.ExecutionCallback {
        private long mRecordId;

        public RemoveFromDB(final long recordId) {
            mRecordId = recordId;
        }

        @Override
        public void onComplete(@Nullable final BatchConfig batchConfig) {
            validateDBOperationsRunOnThreadPool();

            mQueueOperationsLock.lock();
            try {
                PlayerDLog.devf("removing payload from the DB: %d", mRecordId);
                mMediaReportDAO.remove(mRecordId);
                mRecordsInFlight.remove(mRecordId);
                if (batchConfig != null) {
                    mBatchConfig = batchConfig;
                }
            } finally {
                mQueueOperationsLock.unlock();
            }
        }
    }

    /**
     * The set is ascending, so this takes the smallest ids. For example, {3,5,8,9} with a limit of
     * 2 gives [3,5].
     */
    static List<Long> getNOldestRecordsToDispatch(final NavigableSet<Long> allRecordIds, final int maxRecords) {
        return Lists.newArrayList(Iterables.limit(allRecordIds, maxRecords));
    }

    /**
     * Returns every id except the largest maxRecords ones. For example, {3,5,8,9} with a limit of
     * 3 gives trim 3 and returns [3]; a limit of 10 gives trim 4 and returns an empty list; a
     * limit of 0 returns all ids.
     */
    static List<Long> getObsoleteRecordsToSanitizeDB(final NavigableSet<Long> allRecordIds, final int maxRecords) {
        final int trim = Math.min(maxRecords, allRecordIds.size());
        return Lists.newArrayList(Iterables.limit(allRecordIds, allRecordIds.size() - trim));
    }

    private void sanitizeRecordsAndDispatchNOldest() {
        validateDBOperationsRunOnThreadPool();

        mQueueOperationsLock.lock();
        try {
            // Records in flight are left out, so a record being sent is never deleted here.
            final List<Long> obsoleteRecords = getObsoleteRecordsToSanitizeDB(getAllRecordIdsNotInFlight(), mMaxRecordsAllowedInDB);
            if (obsoleteRecords.size() > 0) {
                reportNonfatalError(String.valueOf(obsoleteRecords.size()), "AloysiusDroppedRecords");
            }
            for (final long recordId: obsoleteRecords) {
                mMediaReportDAO.remove(recordId);
            }

            // The set of ids is read again because the removals above changed the DB.
            for (final long recordId: getNOldestRecordsToDispatch(getAllRecordIdsNotInFlight(), mMaxRecordsToSendPerDispatch)) {
                try {
                    final MediaReportRecord mediaReportRecord = mMediaReportDAO.getById(recordId);
                    if (mediaReportRecord != null && mediaReportRecord.getId() != null) {
                        dispatch(mediaReportRecord.getAppInstanceId(), mediaReportRecord.getId());
                    }
                } catch (final SQLiteBlobTooBigException | IllegalStateException e) {
                    if (mShouldDropDatabaseOnGiantRow) {
                        mMediaReportDAO.clear();
                        reportNonfatalError(e.getMessage(), "AloysiusRecordDroppedOversized");
                    }
                }
            }

            //delete old tables
            mMediaReportDAO.clearLegacyDatabase();
        } finally {
            mQueueOperationsLock.unlock();
        }
    }

    private NavigableSet<Long> getAllRecordIds() {
        validateDBOperationsRunOnThreadPool();

        mQueueOperationsLock.lock();
        try {
            // Copies into a TreeSet, giving ascending ids and a set that callers can change
            // without touching the DAO.
            return Sets.newTreeSet(mMediaReportDAO.getAllIds());
        } finally {
            mQueueOperationsLock.unlock();
        }
    }

    /**
     * Gets all recordIds corresponding to records that are not currently dispatched by {@link MediaReportDispatcherServices}
     */
    private NavigableSet<Long> getAllRecordIdsNotInFlight() {
        validateDBOperationsRunOnThreadPool();

        mQueueOperationsLock.lock();
        try {
            // removeAll changes only the fresh copy returned by getAllRecordIds.
            final NavigableSet set = getAllRecordIds();
            set.removeAll(mRecordsInFlight);
            return set;
        } finally {
            mQueueOperationsLock.unlock();
        }
    }

    /**
     * Keeps the batch's order; the queue uses these sequence numbers, together with the
     * appInstanceId, to remove exactly the events that were serialized.
     */
    private List<Long> getSequenceIds(final List<MediaEventQueue.PersistentMediaEvent> mediaEvents) {
        final List<Long> sequenceIds = Lists.newArrayList();
        for (final MediaEventQueue.PersistentMediaEvent event : mediaEvents) {
            sequenceIds.add(event.getSequence());
        }

        return sequenceIds;
    }

    /**
     * @param batchConfig
     * Sets the {@link #mBatchConfig} as the input. If no batch config was set before, schedules the
     * next {@link #mNextPeriodExecution} to periodically dispatch the events in {@link MediaEventQueue}. The frequency of the dispatch is controlled by
     * the period of the {@link BatchConfig}.
     */
    public void setBatchConfig(@Nullable final BatchConfig batchConfig) {
        // Schedules a flush only when the config goes from null to non-null. Passing null stops
        // future scheduling, but a flush that is already scheduled stays in place.
        mQueueOperationsLock.lock();
        try {
            final boolean wasEmpty = (mBatchConfig == null);
            mBatchConfig = batchConfig;
            if (wasEmpty) {
                setPeriodicDispatchTrigger();
            }
        } finally {
            mQueueOperationsLock.unlock();
        }
    }

    private void cancelPeriodicDispatchTrigger() {
        mQueueOperationsLock.lock();
        try {
            if (mNextPeriodExecution != null) {
                // false lets a flush that has already started finish.
                mNextPeriodExecution.cancel(false);
                mNextPeriodExecution = null;
            }
        } finally {
            mQueueOperationsLock.unlock();
        }
    }

    /**
     * The schedule fires once rather than at a fixed rate. It is renewed only when
     * serializeEventsAndDispatch runs, so a timed flush that finds the queue empty schedules no
     * further flush.
     */
    private void setPeriodicDispatchTrigger() {
        mQueueOperationsLock.lock();
        try {
            // Must have a valid batch config and aloysius needs to be enabled to schedule a new dispatch
            if (mBatchConfig != null && AloysiusCyclicEventMasterController.getInstance().isEnabled()) {
                //noinspection ConstantConditions
                if (mNextPeriodExecution != null) {
                    mNextPeriodExecution.cancel(false);
                }
                // The timer thread only calls flush, which posts the real work to mExecutor.
                mNextPeriodExecution = mScheduledExecutorService.schedule(this::flush, mBatchConfig.getPeriod(), TimeUnit.MILLISECONDS);
            }
        } finally {
            mQueueOperationsLock.unlock();
        }
    }

    /**
     * Record payload is a JSON array of the events' payloads. For example, {"a":1} and {"b":2}
     * become [{"a":1},{"b":2}]. Payloads are joined as they are, so each must already be valid
     * JSON.
     */
    private MediaReportRecord createMediaReportRecord(
            final String appInstanceId,
            final List<MediaEventQueue.PersistentMediaEvent> mediaEvents) {
        return new MediaReportRecord(appInstanceId, createMediaReportPayload(getEventPayloads(mediaEvents)));
    }

    /**
     * Splits a record payload back into events. Each element is re-serialized with org.json's
     * toString rather than returned as the original text.
     */
    private static List<String> getEventsFromPayload(final String eventPayloadsMessage) throws JSONException {
        final JSONArray eventsJSON = new JSONArray(eventPayloadsMessage);
        final List<String> events = Lists.newLinkedList();
        for (int i = 0; i < eventsJSON.length(); i++) {
            events.add(eventsJSON.get(i).toString());
        }
        return events;
    }

    private String createMediaReportPayload(final List<String> eventPayloads) {
        return String.format(Locale.US, "[%s]", Joiner.on(",").join(eventPayloads));
    }

    private List<String> getEventPayloads(final List<MediaEventQueue.PersistentMediaEvent> mediaEvents) {
        final List<String> eventPayloads = Lists.newLinkedList();
        for (final MediaEventQueue.PersistentMediaEvent event : mediaEvents) {
            eventPayloads.add(event.getPayload());
        }

        return eventPayloads;
    }

    /**
     * Called once per created batch, including batches whose record was dropped as oversized.
     */
    private void notifyListeners() {
        for (BatchDispatcher listener: mBatchListeners) {
            listener.onNewBatchCreated();
        }
    }

    /**
     * Always logs the message and reports a metric: an Error of severity 4 or an Information
     * event, as configured. When diagnostics are enabled, it also adds an event to the same queue
     * this class batches, so it is shipped with the regular events.
     */
    private void reportNonfatalError(final String errorMessage, final String diagLabel) {
        PlayerDLog.warnf(errorMessage);

        final boolean reportBootstrapAsError = mAloysiusConfig.shouldReportBootstrapInfoAsErrors();
        if (reportBootstrapAsError) {
            mPlaybackEventReporter.reportMetric(new MetricsBuilder()
                                            .eventType(QOSEventName.Error.toString())
                                            .eventSubtype(diagLabel)
                                            .errorSeverity(Integer.valueOf(4))
                                            .note(errorMessage));
        } else {
            mPlaybackEventReporter.reportMetric(new MetricsBuilder()
                                            .eventType(QOSEventName.Information.toString())
                                            .eventSubtype(diagLabel)
                                            .note(errorMessage));
        }

        if (mAloysiusConfig.shouldReportBootstrapInfoAsDiagnostics()) {
            final AloysiusDiagnosticEvent.Builder diagnosticEvent = new AloysiusDiagnosticEvent.Builder();
            diagnosticEvent.diagValue(errorMessage);
            diagnosticEvent.diagLabel(diagLabel);
            diagnosticEvent.diagState(AloysiusDiagnosticsState.Discrete);
            mMediaEventQueue.add(diagnosticEvent.build());
        }
    }


    /**
     * Uses the first entry of Build.SUPPORTED_ABIS, which lists ABIs in preference order. An empty
     * array adds nothing, and any exception is only logged, so bootstrap continues.
     */
    private void reportSupportedAbi() {
        try {
            if (mAloysiusConfig.shouldReportSupportedAbiToAloysius()) {
                String abi = null;
                if (Build.SUPPORTED_ABIS.length > 0) {
                    abi = Build.SUPPORTED_ABIS[0];
                }
                if (abi != null) {
                    final ImmutableMap<String, String> customEventPayload = ImmutableMap.of(SUPPORTED_ABI_KEY_STRING, abi);
                    final AloysiusCustomMetadataEvent customMetadataEvent = new AloysiusCustomMetadataEvent(customEventPayload);
                    mMediaEventQueue.add(customMetadataEvent);
                }
            }
        } catch (final Exception e) {
            PlayerDLog.warnf("Failed to detect supported abi: %s", e);
        }
    }

    public void addBatchDispatcherListener(@Nonnull final BatchDispatcher listener) {
        mBatchListeners.add(checkNotNull(listener, "listener"));
    }

    public void removeBatchDispatcherListener(@Nonnull final BatchDispatcher listener) {
        mBatchListeners.remove(checkNotNull(listener, "listener"));
    }

    /**
     * Sets {@link MediaEventContext} for each {@link MediaEventProducer} associated with {@link #mBatchListeners}
     */
    public void updateBatchDispatcherListener(@Nonnull final MediaEventContext mediaEventContext) {
        checkNotNull(mediaEventContext, "mediaEventContext");

        for (BatchDispatcher listener: mBatchListeners) {
            for (MediaEventProducer producer: listener.getMediaEventProducers()) {
                producer.setMediaEventContext(mediaEventContext);
            }
        }
    }

    /**
     * Initializes each {@link BatchDispatcher} in {@link #mBatchListeners} through {@link BatchDispatcher#initialize()}.
     */
    public void initializeBatchDispatchers() {
        for (BatchDispatcher listener: mBatchListeners) {
            listener.initialize();
        }
    }

    /**
     * The thread check is weak: on a wrong thread it reports the problem and carries on. Thread
     * names must start with one of the two prefixes to pass.
     */
    private void validateDBOperationsRunOnThreadPool() {
        final String currentThread = Thread.currentThread().getName();
        checkStateWeakly(currentThread.startsWith("MediaEventDispatcher") || currentThread.startsWith("MediaReportDispatcherServices"),
                "Aloysius DB operation occurred off the appropriate thread pools");

        // while we are here, we can cache the frequently accessed configs
        cacheConfigs();
    }

    /**
     * Not locked: the flag and values are written on the calling pool thread, and any
     * AloysiusConfig change after the first call is ignored.
     */
    private void cacheConfigs() {
        if (!mAreConfigsCached) {
            mShouldDropGiantRowsInsteadOfInserting = mAloysiusConfig.shouldDropGiantRowsInsteadOfInserting();
            mShouldDropDatabaseOnGiantRow = mAloysiusConfig.shouldDropDatabaseOnGiantRow();

            mMaxEventsToSerializePerCall = mAloysiusConfig.getMaxEventsToSerializePerCall();
            mMaxRecordsAllowedInDB = mAloysiusConfig.getMaxRecordsAllowedInDB();
            mMaxRecordsToSendPerDispatch = mAloysiusConfig.getMaxRecordsToSendPerDispatch();
            mAreConfigsCached = true;
        }
    }
}
