/*
 * Stores media events through a DAO and serves them back as a queue. add drops blocklisted or
 * disabled event types, then on the executor gives the event a sequence id, wraps it in an
 * envelope, serializes it to JSON, inserts it and notifies listeners. Configuration is copied
 * lazily, once, from AloysiusConfig by cacheConfigs, which bootstrap, add, size and
 * sizeIncludingNullAppInstanceId call before reading the cached fields. Records are written with
 * the current app instance id, which is null until setAppInstanceId runs; that call then backfills
 * the stored null records on the executor and announces each one to the listeners.
 */
package com.amazon.avod.media.events;

import com.amazon.avod.media.events.clientapi.EventConfig;
import com.amazon.avod.media.events.dao.MediaDatabase;
import com.amazon.avod.media.events.dao.MediaEventDAO;
import com.amazon.avod.media.events.dao.MediaEventRecord;
import com.amazon.avod.media.events.dao.MediaEventsDatabase;
import com.amazon.avod.media.events.dao.MediaReportsDatabase;
import com.amazon.avod.media.events.model.MediaEvent;
import com.amazon.avod.media.events.model.MediaEventEnvelop;
import com.amazon.avod.media.events.model.MediaEventEnvelopV2;
import com.amazon.avod.util.PlayerDLog;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Singleton;

/**
 * A {@link MediaEventQueue} implementation that delegates reads and writes to a {@link MediaEventDAO}.
 */
@Singleton
public class PersistentMediaEventQueue implements MediaEventQueue {

    private final AloysiusConfig mAloysiusConfig;
    private final MediaDatabase mMediaEventsDatabase;
    private final Executor mExecutor;
    private final MediaEventDAO mMediaEventDAO;

    /**
     * Starts at 1 and is incremented on the caller's thread in add, so numbers follow the order of
     * the add calls even though writing happens later on the executor.
     */
    private final AtomicLong mSessionLocalSequenceGenerator;
    /**
     * Holds -1 until the first event is written; it is then read from getLatestId on the executor,
     * so with a latest id of 40 the events get sequences 41, 42 and so on.
     */
    private long mMediaEventDAOSequenceStartID;

    private String mAppInstanceId;
    private final ObjectMapper mObjectMapper;

    // Cached configs
    private boolean mAreConfigsCached = false;
    /**
     * Stays null until cacheConfigs has run, so add must call cacheConfigs before it checks this
     * set.
     */
    private Set<MediaEvent.MediaEventType> mMediaEventTypeBlocklist = null;
    private boolean mIsAloysiusEnabled = false;
    private boolean mShouldDropAloysiusEventsOnInsufficientDiskSpace = false;
    /**
     * Upper bound passed to fastGetDBSize by both size methods.
     */
    private long mMaxDBSearchSizeAtBootstrap;

    /**
     * AloysiusEventHolder.INSTANCE is registered from the start, and because this is a set,
     * registering the same listener twice has no effect.
     */
    private Set<MediaEventQueueListener> mMediaEventQueueListeners =
            Sets.newHashSet(AloysiusEventHolder.INSTANCE);

    /**
     * Replaced as a whole by setEventConfig; an event type with no entry here is never treated as
     * disabled.
     */
    private final Map<MediaEvent.MediaEventType, EventConfig> mEventConfig = new HashMap<>();

    private boolean mShouldReportSessionId;

    private Set<String> mSessionIdSupportedEventTypes;

    public PersistentMediaEventQueue(@Nonnull final MediaEventDAO mediaEventDAO,
                           @Nonnull final ObjectMapper objectMapper) {

        // The database chosen here is only used for the disk-space check in add: the in-memory
        // events database when the config asks for it, otherwise the reports database.
        this(
            mediaEventDAO,
            objectMapper,
            Executors.newSingleThreadExecutor(),
            AloysiusConfig.getInstance(),
            (AloysiusConfig.getInstance().shouldUseInMemoryMediaEventsDb()) ? MediaEventsDatabase.getInstance() : MediaReportsDatabase.getInstance()
        );
    }

    public PersistentMediaEventQueue(
            @Nonnull final MediaEventDAO mediaEventDAO,
            @Nonnull final ObjectMapper objectMapper,
            @Nonnull final Executor executor,
            @Nonnull final AloysiusConfig aloysiusConfig,
            @Nonnull final MediaDatabase mediaEventsDatabase) {
        this.mMediaEventDAO = Preconditions.checkNotNull(mediaEventDAO, "mediaEventDAO");
        this.mObjectMapper = Preconditions.checkNotNull(objectMapper, "objectMapper");
        this.mExecutor = Preconditions.checkNotNull(executor, "executor");
        this.mAloysiusConfig = Preconditions.checkNotNull(aloysiusConfig, "aloysiusConfig");
        this.mMediaEventsDatabase = Preconditions.checkNotNull(mediaEventsDatabase, "mediaEventsDatabase");

        mSessionLocalSequenceGenerator = new AtomicLong(1);
        mMediaEventDAOSequenceStartID = -1;
    }

    @Nonnull
    @Override
    public List<PersistentMediaEvent> bootstrap() {
        // Cache configs
        cacheConfigs();
        // Only records that already carry an app instance id are returned at startup.
        return toMediaEventList(mMediaEventDAO.getNonNullAppInstanceId());
    }

    /**
     * The values are copied on the first call only, so changes made to AloysiusConfig after that
     * call are not seen by this queue.
     */
    private void cacheConfigs() {
        if (!mAreConfigsCached) {
            mMediaEventTypeBlocklist = mAloysiusConfig.getMediaEventTypeBlocklist();
            mIsAloysiusEnabled = mAloysiusConfig.isAloysiusEnabled();
            mMaxDBSearchSizeAtBootstrap = mAloysiusConfig.getMaxDBSearchSizeAtBootstrap();
            mShouldDropAloysiusEventsOnInsufficientDiskSpace = mAloysiusConfig.shouldDropAloysiusEventsOnInsufficientDiskSpace();
            mShouldReportSessionId = mAloysiusConfig.shouldReportSessionId();
            mSessionIdSupportedEventTypes = mAloysiusConfig.getSessionIdSupportedEventTypes();
            mAreConfigsCached = true;
        }
    }

    private boolean isMediaEventDisabled(@Nullable final EventConfig eventConfig) {
        // A type counts as disabled only when it has a config entry, that entry is not enabled,
        // and bootstrap-driven enabling is switched on; a null entry means the event is kept.
        return eventConfig != null && !eventConfig.getEnabled() && mAloysiusConfig.shouldEnableAloysiusEventsByBootstrap();
    }

    @Override
    public void add(@Nonnull final MediaEvent mediaEvent) {
        add(mediaEvent, null);
    }

    @Override
    public void add(@Nonnull final MediaEvent mediaEvent,
                    @Nullable final MediaEventContext mediaEventContext) {
        Preconditions.checkNotNull(mediaEvent, "mediaEvent");
        final EventConfig eventConfig = mEventConfig.get(mediaEvent.getMediaEventType());
        cacheConfigs();
        // Blocklisted and disabled types return before a sequence number is taken, so they leave
        // no gap in the numbering.
        if (mMediaEventTypeBlocklist.contains(mediaEvent.getMediaEventType())
                || isMediaEventDisabled(eventConfig)) {
            PlayerDLog.devf("Discarding blocked aloysius event type: %s",
                    mediaEvent.getMediaEventType());
            return;
        }

        // Events that are dropped later, because Aloysius is off or disk space is short, have
        // already used their number here, so stored sequences can have gaps.
        final long _mediaEventLocalSequenceId = mSessionLocalSequenceGenerator.getAndIncrement();
        // The timestamp records when add was called, not when the record is written.
        final long timeStamp = System.currentTimeMillis();
        PlayerDLog.devf("new event, type: %s, timestamp: %d", mediaEvent.getMediaEventType(), timeStamp);
        if (mIsAloysiusEnabled) {
            mExecutor.execute(() -> {
                // Disk space is checked at write time on the executor, not when add is called.
                if (mShouldDropAloysiusEventsOnInsufficientDiskSpace &&
                        !mMediaEventsDatabase.hasSufficientDiskSpace()) {
                    PlayerDLog.warnf("Discarding aloysius event type: %s due to insufficient disk space",
                            mediaEvent.getMediaEventType());
                    return;
                }

                // Initialize @mMediaEventDAOSequenceStartID from database at first event.
                if (mMediaEventDAOSequenceStartID < 0) {
                    mMediaEventDAOSequenceStartID = mMediaEventDAO.getLatestId();
                }

                // For example, a start id of 40 plus local id 3 gives sequence 43.
                final long mediaEventDAOSequenceId = mMediaEventDAOSequenceStartID
                    + _mediaEventLocalSequenceId;
                // When session ids are reported, a V2 envelope is always used; it carries the
                // watch-session and player-instance ids only if a context was given and the type's
                // name is in the supported set, and otherwise nulls. When session ids are not
                // reported, the plain envelope is used.
                final MediaEventEnvelop mediaEventEnvelop = mShouldReportSessionId ?
                        ((mediaEventContext != null && mSessionIdSupportedEventTypes.contains(mediaEvent.getMediaEventType().name())) ?
                            new MediaEventEnvelopV2(
                                    mediaEventDAOSequenceId,
                                    timeStamp,
                                    mediaEvent,
                                    mediaEventContext.getWatchSessionId(),
                                    mediaEventContext.getPlayerInstanceId())
                            : new MediaEventEnvelopV2(
                                    mediaEventDAOSequenceId,
                                    timeStamp,
                                    mediaEvent,
                                    null,
                                    null))
                        : new MediaEventEnvelop(
                                mediaEventDAOSequenceId,
                                timeStamp,
                                mediaEvent);

                // The record returned by insert, not the one passed in, is what listeners are told
                // about.
                final MediaEventRecord persistedMediaEventRecord = mMediaEventDAO.insert(toMediaEventRecord(mediaEventEnvelop));
                PlayerDLog.devf("inserted aloysius payload: %s",
                        persistedMediaEventRecord.getPayload());
                notifyListeners(persistedMediaEventRecord);
            });
        } else {
            PlayerDLog.devf("aloysius is off, discarding event, type: %s", mediaEvent.getMediaEventType());
        }
    }

    private void notifyListeners(final MediaEventRecord persistedMediaEventRecord) {
        // Records that have no app instance id yet are not announced here; setAppInstanceId
        // announces them once the backfill has run.
        if (persistedMediaEventRecord.getAppInstanceId() != null && !mMediaEventQueueListeners.isEmpty()) {
            for (final MediaEventQueueListener iter : mMediaEventQueueListeners) {
                // Each listener gets its own executor task, queued behind the task that is
                // currently running.
                mExecutor.execute(() -> iter.newEvent(toPersistentMediaEvent(persistedMediaEventRecord)));
            }
        }
    }

    @Nonnull
    @Override
    public List<PersistentMediaEvent> peek(final long count) {
        // Reading does not delete anything; records stay until remove is called with their app
        // instance id and sequence ids.
        return toMediaEventList(mMediaEventDAO.getOldestEvents(count));
    }

    @Override
    public void remove(@Nonnull final String appInstanceId,
                       @Nonnull final List<Long> sequenceIds) {
        Preconditions.checkNotNull(appInstanceId, "mAppInstanceId");
        Preconditions.checkNotNull(sequenceIds, "sequenceIds");
        mMediaEventDAO.remove(appInstanceId, sequenceIds);
    }

    @Override
    public long sizeIncludingNullAppInstanceId() {
        cacheConfigs();
        // Passing true also counts records whose app instance id is still null; the count is
        // bounded by the cached search size.
        return mMediaEventDAO.fastGetDBSize(mMaxDBSearchSizeAtBootstrap, true);
    }

    @Override
    public long size() {
        cacheConfigs();
        return mMediaEventDAO.fastGetDBSize(mMaxDBSearchSizeAtBootstrap, false);
    }

    @Override
    public void registerMediaEventQueueListener(@Nonnull final MediaEventQueueListener mediaEventQueueListener) {
        mMediaEventQueueListeners.add(Preconditions.checkNotNull(mediaEventQueueListener, "mediaEventQueueListener"));
    }

    @Override
    public void deregisterMediaEventQueueListener(@Nullable final MediaEventQueueListener mediaEventQueueListener) {
        if (mediaEventQueueListener != null) {
            mMediaEventQueueListeners.remove(mediaEventQueueListener);
        }
    }

    @Override
    public void setAppInstanceId(@Nonnull final String appInstanceId) {
        // Records built after this point are written with this id.
        mAppInstanceId = Preconditions.checkNotNull(appInstanceId, "appInstanceId");

        // After peristing appInstanceid for all the NULL record, we will use listner to notify offline data to
        // send offline data
        mExecutor.execute(() -> {
            // The backfill runs on the executor, and each record it returns is passed to
            // notifyListeners, which now finds a non-null id.
            for (MediaEventRecord elem : mMediaEventDAO.backfillAppInstanceId(appInstanceId)) {
                notifyListeners(elem);
            }
        });
    }

    @Override
    public void setEventConfig(@Nonnull final Map<MediaEvent.MediaEventType, EventConfig> eventConfig) {
        // The map is cleared before the null check, so passing null throws and leaves no per-type
        // configs at all.
        mEventConfig.clear();
        mEventConfig.putAll(Preconditions.checkNotNull(eventConfig, "eventConfig"));
    }

    @Nullable
    @Override
    public String getAppInstanceId() {
        return mAppInstanceId;
    }

    @Override
    public int clear() {
        return mMediaEventDAO.clear();
    }

    @Nonnull
    private List<PersistentMediaEvent> toMediaEventList(final List<MediaEventRecord> mediaEventRecords) {
        // Records are added in the order the DAO returns them.
        final List<PersistentMediaEvent> persistentMediaEventRecords = Lists.newLinkedList();
        for (final MediaEventRecord iter : mediaEventRecords) {
            persistentMediaEventRecords.add(toPersistentMediaEvent(iter));
        }
        return persistentMediaEventRecords;
    }

    private PersistentMediaEvent toPersistentMediaEvent(@Nonnull final MediaEventRecord mediaEventRecord) {
        // valueOf throws for a stored type name that is not in the enum, and the constructor
        // rejects a null app instance id, which is why notifyListeners skips records that have
        // none.
        return new RecordBasedMediaEvent(mediaEventRecord.getAppInstanceId(),
                mediaEventRecord.getSequence(),
                mediaEventRecord.getTimeStamp(),
                MediaEvent.MediaEventType.valueOf(mediaEventRecord.getType()),
                mediaEventRecord.getPayload());
    }

    private MediaEventRecord toMediaEventRecord(@Nonnull final MediaEventEnvelop mediaEventEnvelop) {
        final String payload;
        try {
            // The whole envelope is serialized; a failure is rethrown unchecked, and inside the
            // executor task this ends that one insert.
            payload = mObjectMapper.writeValueAsString(mediaEventEnvelop);
        } catch (final JsonProcessingException e) {
            // Could be a code bug
            throw new IllegalArgumentException("error while converting event to json", e);
        }
        // Sequence, timestamp and type are copied from the envelope so the record's columns match
        // its JSON payload.
        return new MediaEventRecord(mediaEventEnvelop.getSequence(),
                mAppInstanceId,
                mediaEventEnvelop.getTimestamp(),
                mediaEventEnvelop.getType().name(),
                payload);
    }

    /**
     * Read-only view built from one stored record; all fields are final and checked for null where
     * the interface promises non-null values.
     */
    private static class RecordBasedMediaEvent implements PersistentMediaEvent {

        private final String mAppInstanceId;
        private final long mSequence;
        private final long mTimestamp;
        private final MediaEvent.MediaEventType mType;
        private final String mPayload;

        private RecordBasedMediaEvent(@Nonnull final String appInstanceId,
                                      final long sequence,
                                      final long timestamp,
                                      @Nonnull final MediaEvent.MediaEventType type,
                                      @Nonnull final String payload) {
            mAppInstanceId = Preconditions.checkNotNull(appInstanceId, "appInstanceId");
            mSequence = sequence;
            mTimestamp = timestamp;
            mType = Preconditions.checkNotNull(type, "type");
            mPayload = Preconditions.checkNotNull(payload, "payload");
        }

        @Override
        public long getSequence() {
            return mSequence;
        }

        @Override
        public long getTimestamp() {
            return mTimestamp;
        }

        @Nonnull
        @Override
        public MediaEvent.MediaEventType getEventType() {
            return mType;
        }

        @Nonnull
        @Override
        public String getAppInstanceId() {
            return mAppInstanceId;
        }

        @Nonnull
        @Override
        public String getPayload() {
            return mPayload;
        }
    }
}
