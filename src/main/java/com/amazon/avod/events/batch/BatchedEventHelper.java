package com.amazon.avod.events.batch;

import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventPersistance;
import com.amazon.avod.events.EventQueryRequestBuilder;
import com.amazon.avod.events.data.BaseEventData;
import com.amazon.avod.http.HttpRequestBuilder;
import com.amazon.avod.http.internal.TokenKey;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.compare.OrderBy;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides convenience methods for adding to an existing batch of events, creating a new batch of
 * events, getting the list of events in a batch, etc.
 */
public class BatchedEventHelper {

    private final BatchedEventConfig mBatchedEventConfig;

    public BatchedEventHelper(@Nonnull final BatchedEventConfig batchedEventConfig) {
        mBatchedEventConfig = Preconditions.checkNotNull(batchedEventConfig);
    }

    /**
     * @param batchEvent Batch event.
     * @return true if the tag on the batch event indicates the batch are closed
     */
    public static boolean isBatchClosed(@Nonnull final EventData batchEvent) {
        // Only the exact CLOSED tag counts. A null tag or any other tag means the batch is open.
        return Tags.CLOSED.name().equals(batchEvent.getTag());
    }

    /**
     * @return the list of child events associated with the specified batch event
     */
    public List<EventData> getChildEvents(@Nonnull final EventPersistance eventPersistance,
            @Nonnull final EventData batchEvent) {
        Preconditions.checkNotNull(eventPersistance);
        Preconditions.checkNotNull(batchEvent);

        // The IDs come from a TreeSet, so children are returned in ascending ID order. IDs whose
        // events are no longer persisted are dropped without notice.
        final Set<Long> childEventIds = getChildEventIdsFromBody(batchEvent.getBody());
        final List<EventData> childEvents = new LinkedList<>();
        for (long childEventId : childEventIds) {
            final EventData childEvent = eventPersistance.getEvent(childEventId);
            if (childEvent != null) {
                childEvents.add(childEvent);
            }
        }
        return childEvents;
    }

    /**
     * Indicates whether the given child event is considered expired based on its age
     * and {@link BatchedEventConfig#getChildExpiryAgeMillis()}.
     * @return {@code true} if the specified {@code childEvent} is considered to have
     *      expired relative to the current time. 
     */
    public boolean isChildEventExpired(@Nonnull final EventData childEvent) {
        Preconditions.checkNotNull(childEvent, "childEvent");
        // The boundary is inclusive. With an expiry of 60000 ms, a child aged exactly 60000 ms is
        // expired.
        return childEvent.getAgeMillis() >= mBatchedEventConfig.getChildExpiryAgeMillis();
    }

    @Nonnull
    public Predicate<EventData> newUnexpiredFilter() {
        class UnexpiredFilter implements Predicate<EventData> {
            @Override
            public boolean apply(@Nonnull EventData input) {
                return !isChildEventExpired(input);
            }
        }
        return new UnexpiredFilter();
    }

    /**
     * Add the specified {@code EventData} to the batch.
     *
     * @param eventPersistance
     *            {@link EventPersistance} to use for read/write activities.
     * @return true if successfully added to OPEN batch and false if not
     */
    public boolean addToBatchedEvent(@Nonnull final EventPersistance eventPersistance, @Nonnull final EventData eventData) {
        Preconditions.checkNotNull(eventPersistance);
        Preconditions.checkNotNull(eventData);

        return addToBatchedEventInternal(eventPersistance, eventData);
    }



    private boolean addToBatchedEventInternal(final EventPersistance eventPersistance, final EventData eventData) {
        boolean succeeded;

        /*
         * Persist the event first if it has no ID yet, so that its ID can be added to a batch.
         */
        if (-1L == eventData.getId() && !eventPersistance.persistEvent(eventData)) {
            DLog.warnf("EventManager: Could not persist event %s.", eventData.getType());
            return false;
        }

        EventData targetEvent;
        // Locks on the configured type object, so concurrent adds of the same type within this
        // process do not choose and update the same open batch at once.
        synchronized (mBatchedEventConfig.getEventType()) {
            // Open batches must match on type, token key and session, and they are tried oldest
            // first.
            final List<EventData> eventDataList = eventPersistance.getEvents(EventQueryRequestBuilder.start()
                .addTypeMatch(mBatchedEventConfig.getEventType())
                .addTokenKeyMatch(eventData.getTokenKey())
                .addTagMatch(Tags.OPEN.name())
                .addSessionIdMatch(eventData.getSessionId())
                .addOrderBy(new OrderBy("_id", OrderBy.Direction.ASC))
                .build());
            // The event may already be persisted at this point, but it is left unprocessed.
            if (eventDataList == null) {
                return false;
            }

            // A fresh, unpersisted batch is tried last, so the event still finds a place when
            // every open batch is full.
            eventDataList.add(newBatchedEventData(mBatchedEventConfig, eventData.getSessionId(), eventData.getTokenKey()));

            targetEvent = null;
            for (final EventData openBatchEvent : eventDataList) {
                // Stops at the first batch that accepts the event. Full batches met along the way
                // get closed.
                if (addToBatchedEventInternal(eventPersistance, eventData, openBatchEvent)) {
                    targetEvent = openBatchEvent;
                    break;
                }
            }
        }

        // Runs outside the lock. A null target means no batch accepted the event, so it is not
        // marked processed.
        succeeded = markEventProcessed(eventPersistance, targetEvent, eventData);

        return succeeded;
    }

    private boolean addToBatchedEventInternal(@Nonnull final EventPersistance eventPersistance,
                                              @Nonnull final EventData eventData,
                                              @Nonnull final EventData batchEvent) {
        final int maxChildEvents = mBatchedEventConfig.getMaxBatchChildCount();
        final long maxEventBytes = (long) DataUnit.KILOBYTES.toBytes(mBatchedEventConfig.getMaxBatchDataSizeKb());

        final Charset charset = Preconditions.checkNotNull(HttpRequestBuilder.LazyLoad.STRING_MEDIA_TYPE.charset());
        final Set<Long> childEventIds = getChildEventIdsFromBody(batchEvent.getBody());

        // The batch is already full before this add, so it is closed and later queries for OPEN
        // batches no longer return it.
        if (childEventIds.size() >= maxChildEvents) {
            DLog.devf("EventManager: Reached max events for batch %s/%d: %d >= %d",
                      batchEvent.getType(), batchEvent.getId(), childEventIds.size(), maxChildEvents);
            this.closeBatchIfNeeded(eventPersistance, batchEvent);
            return false;
        }

        // A negative size means the size could not be read. The byte limit is then skipped and
        // only the count limit applies.
        final long existingBytes = eventPersistance.getTotalEventsSize(childEventIds);

        /*
         * NOTE: This calculation only works if the event body doesn't contain any name-related information
         * such as eventName and eventType, since those won't be updated and will reflect the name and type of the
         * original batch - not necessarily the same as the event being added here.
         */
        final long bytesToAdd = eventData.getBody().getBytes(charset).length;

        if (existingBytes >= 0) {
            final long totalBytes = existingBytes + bytesToAdd;

            // With a limit of 1000 bytes, 900 existing plus 200 new gives 1100, so this batch is
            // closed and the next one is tried.
            if (totalBytes > maxEventBytes) {
                DLog.devf("EventManager: Reached max bytes for batch %s/%d: %d + %d == %d > %d",
                          batchEvent.getType(), batchEvent.getId(), existingBytes, bytesToAdd, totalBytes, maxEventBytes);
                this.closeBatchIfNeeded(eventPersistance, batchEvent);
                return false;
            }
        } else {
            DLog.warnf("EventManager: Could not read batch byte size for existing batch %s/%d",
                       batchEvent.getType(), batchEvent.getId());
        }

        // Update batch event.
        childEventIds.add(eventData.getId());
        // The body is always rewritten in the eventIds array form, even when it was read from the
        // key form.
        batchEvent.setBody(convertChildEventIdsToBody(childEventIds));

        // Check if the newly updated batch reached max child events and needs to be updated
        if (childEventIds.size() >= maxChildEvents) {
            DLog.devf("EventManager: Reached max events for batch %s/%d: %d >= %d",
                      batchEvent.getType(), batchEvent.getId(), childEventIds.size(), maxChildEvents);
            // Closes the batch as soon as it reaches the count, e.g. with a maximum of 50 the 50th
            // child closes it, so the next add skips it.
            batchEvent.setTag(Tags.CLOSED.name());
        }

        // A failed write makes the caller try the next batch. For the fresh batch, the write is
        // what gives it an ID.
        return eventPersistance.persistEvent(batchEvent);
    }

    /**
     * If the batch in question is unpersisted, then we've reached here because
     * it's the last batch in the sequence and needs to be closed on the client.
     */
    private void closeBatchIfNeeded(@Nonnull EventPersistance eventPersistance, @Nonnull EventData batchEvent) {
        // The tag is always set in memory, but an unpersisted batch (ID -1) is not written. It
        // simply rejects the event.
        batchEvent.setTag(Tags.CLOSED.name());
        if (batchEvent.getId() == -1L) {
            return;
        }
        eventPersistance.persistEvent(batchEvent);
    }

    /**
     * Accepts two body forms: an eventIds array, or an object whose keys are the IDs. Malformed
     * JSON and non-numeric keys are logged, and the IDs gathered so far are returned, possibly
     * none.
     */
    private static Set<Long> getChildEventIdsFromBody(final String json) {
        // The TreeSet drops duplicate IDs, so the count check sees each child only once.
        final Set<Long> childEventIds = new TreeSet<>();

        try {
            final JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has(JsonKeys.EVENT_ID_LIST)) {
                final JSONArray eventIdArray = jsonObject.getJSONArray(JsonKeys.EVENT_ID_LIST);
                for (int i = 0; i < eventIdArray.length(); i++) {
                    childEventIds.add(eventIdArray.getLong(i));
                }
            } else {
                // Batches without an ID list store the child event IDs as keys.
                @SuppressWarnings("unchecked")
                final Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    final String idString = keys.next();
                    try {
                        final long eventId = Long.parseLong(idString);
                        childEventIds.add(eventId);
                    } catch (final NumberFormatException e) {
                        DLog.exceptionf(e, "EventManager: Could not extract ID from %s.", idString);
                    }
                }
            }
        } catch (final JSONException e) {
            DLog.exceptionf(e, "EventManager: Could not extract ID list - bad batch.");
        }

        return childEventIds;
    }

    private static String convertChildEventIdsToBody(final Set<Long> childEventIds) {
        final JSONArray eventIdArray = new JSONArray();
        for (long eventId : childEventIds) {
            eventIdArray.put(eventId);
        }

        final JSONObject json = new JSONObject();
        try {
            json.put(JsonKeys.EVENT_ID_LIST, eventIdArray);
        } catch (final JSONException e) {
            DLog.exceptionf(e, "EventManager: Could not add ID array to JSON body.");
        }

        return json.toString();
    }

    @Nonnull
    EventData newBatchedEventData(@Nonnull BatchedEventConfig batchedEventConfig, @Nullable String sessionId, @Nullable TokenKey tokenKey) {
        // New batches start OPEN with an empty JSON object as body, which parses as zero children.
        return new BaseEventData(batchedEventConfig.getEventType(), batchedEventConfig.getEventName(), sessionId, batchedEventConfig.getEventPriority(),
                Tags.OPEN.name(), new JSONObject().toString(), tokenKey);
    }

    private boolean markEventProcessed(@Nonnull final EventPersistance eventPersistance,
                                       @Nullable final EventData batchEvent,
                                       @Nonnull final EventData eventData) {
        if (batchEvent == null) {
            DLog.warnf("EventManager: Could not add event %s/%d to any batch.", eventData.getType(), eventData.getId());
            return false;
        }

        // Reached only after a batch holding this ID was persisted. If this write fails, the batch
        // still lists the child while the child stays unprocessed.
        eventData.setProcessed();
        if (!eventPersistance.persistEvent(eventData)) {
            DLog.warnf("EventManager: Could not update event %s/%d to processed status.",
                    eventData.getType(), eventData.getId());
            return false;
        }

        DLog.devf("EventManager: Updated batch event [%s] - added [%s].", batchEvent, eventData);
        return true;
    }

    private enum Tags {
        OPEN,
        CLOSED,
    }

    private static class JsonKeys {
        public static final String EVENT_ID_LIST = "eventIds";
    }

}
