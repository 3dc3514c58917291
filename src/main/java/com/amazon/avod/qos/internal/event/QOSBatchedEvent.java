package com.amazon.avod.qos.internal.event;

import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventPersistance;
import com.amazon.avod.events.EventPolicy;
import com.amazon.avod.events.EventResponse;
import com.amazon.avod.events.batch.BatchedEvent;
import com.amazon.avod.events.batch.BatchedEventHelper;
import com.amazon.avod.qos.internal.QOSEventConfig;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * This class represents a QOS event that gets batched. Its child events are looked up through the
 * BatchedEventHelper, and their bodies are sent together as a single JSON array.
 *
 * The batch is sent once it holds enough child events or is old enough, as configured in QOSEventConfig,
 * or whenever the config forces processing.
 */
public class QOSBatchedEvent extends QOSBaseEvent implements BatchedEvent {

    public static final String METRICS = "metrics";

    /**
     * Loaded on first use and then reused for this object's lifetime, so children added after the
     * first lookup are not seen here; the list is unmodifiable.
     */
    private List<EventData> mCachedChildEvents;
    private final BatchedEventHelper mBatchHelper;

    public QOSBatchedEvent(@Nonnull final EventData eventData,
                           @Nonnull final EventPolicy eventPolicy,
                           @Nonnull final BatchedEventHelper batchHelper,
                           @Nonnull final QOSEventConfig eventConfig) {
        super(eventData, eventPolicy, eventConfig);
        mBatchHelper = batchHelper;
    }

    @Override
    public void setBody(final String body) {
        super.setBody(body);
    }

    @Override
    public List<EventData> getChildEvents(final EventPersistance persistance) {
        return getCachedChildEvents(persistance);
    }

    @Override
    public List<EventData> getUnexpiredChildEvents(final EventPersistance persistance) {
        // Filters on every call; the cached list itself still holds expired children.
        return FluentIterable.from(getChildEvents(persistance))
                .filter(mBatchHelper.newUnexpiredFilter())
                .toList();
    }

    private List<EventData> getCachedChildEvents(final EventPersistance persistance) {
        if (mCachedChildEvents == null) {
            mCachedChildEvents = Collections.unmodifiableList(mBatchHelper.getChildEvents(persistance, this));
        }
        return mCachedChildEvents;
    }

    @Override
    protected EventResponse preProcess(final EventPersistance eventPersistance) {
        // Readiness is checked before connectivity, so an unready batch is skipped even when a
        // connection exists.
        if (!isReady(eventPersistance)) {
            return EventResponse.forSkipped();
        }

        return super.preProcess(eventPersistance);
    }

    @Nonnull
    @Override
    protected Map<String, String> getFormParams(@Nonnull final EventPersistance eventPersistance) {
        final Map<String, String> form = Maps.newHashMap();
        // This is the same cached list that isReady counted, so the batch sent matches the batch
        // judged ready.
        final List<EventData> children = getCachedChildEvents(eventPersistance);
        form.put(METRICS, convertEventsToJSONArray(children));
        return form;
    }

    /**
     * Determine if this event is "ready" to send. It always is when the config forces processing. Otherwise it
     * needs at least one child event, and either the configured maximum child count or the configured maximum age.
     *
     * @return Whether the event is ready to send.
     */
    private boolean isReady(final EventPersistance eventPersistance) {
        if (mEventConfig.shouldForceProcess()) {
            return true;
        }

        // An empty batch is never sent unless the config forces processing.
        if (getChildEvents(eventPersistance).isEmpty()) {
            return false;
        }

        // For example, with a maximum child count of 20, a batch of 20 children is sent whatever
        // its age.
        if (getChildEvents(eventPersistance).size() >= mEventConfig.getMaxBatchChildCount()) {
            return true;
        }

        // Below the count limit, age alone decides.
        return getAgeMillis() >= mEventConfig.getMaxBatchAgeMillis();
    }

    /**
     * Bodies are joined unchanged, so each must already be valid JSON: bodies {a} and {b} give
     * [{a},{b}], and no children give [].
     */
    protected static String convertEventsToJSONArray(final List<EventData> children) {
        final StringBuilder sb = new StringBuilder("[");

        final Iterator<EventData> childIt = children.iterator();
        if (childIt.hasNext()) {
            sb.append(childIt.next().getBody());
        }
        while (childIt.hasNext()) {
            sb.append(',').append(childIt.next().getBody());
        }
        return sb.append(']').toString();
    }
}
