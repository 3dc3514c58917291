package com.amazon.avod.events;

import com.amazon.avod.events.batch.BatchedEvent;
import com.amazon.avod.events.batch.BatchedEventConfig;
import com.amazon.avod.events.batch.BatchedEventHelper;
import com.amazon.avod.events.batch.BatchedEventPolicy;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This request groups together various event requests and sends them in a batch.
 */
public abstract class BatchedEventRequest<T> extends ServiceCallV2Event<T> implements BatchedEvent {
    private final BatchedEventConfig mEventConfig;
    private final BatchedEventHelper mBatchingHelper;

    // Child events are looked up once and cached for the lifetime of this request.
    @Nullable
    private List<EventData> mCachedChildEvents;
    @Nullable
    private List<EventData> mCachedUnexpiredChildEvents;

    public BatchedEventRequest(@Nonnull final EventData eventData, @Nonnull final BatchedEventPolicy
            eventPolicy, @Nonnull final BatchedEventConfig eventConfig) {
        super(eventData, eventPolicy);
        this.mEventConfig = Preconditions.checkNotNull(eventConfig, "eventConfig");
        // The helper is built from the same config that isBatchReady reads.
        this.mBatchingHelper = new BatchedEventHelper(mEventConfig);
    }

    @Override
    public List<EventData> getChildEvents(final EventPersistance eventPersistance) {
        // The lookup runs only on the first call. Later calls return the cached list even if
        // another persistence is passed in or the stored children change.
        if (mCachedChildEvents == null) {
            mCachedChildEvents = mBatchingHelper.getChildEvents(eventPersistance, this);
        }
        return mCachedChildEvents;
    }

    @Override
    public List<EventData> getUnexpiredChildEvents(final EventPersistance eventPersistance) {
        if (mCachedUnexpiredChildEvents == null) {
            // Expiry is judged once, on the first call. Children that expire afterwards stay in
            // this list.
            mCachedUnexpiredChildEvents = FluentIterable.from(getChildEvents(eventPersistance))
                    .filter(mBatchingHelper.newUnexpiredFilter()).toList();
        }
        return mCachedUnexpiredChildEvents;
    }

    @Override
    protected EventResponse preProcess(@Nonnull final EventPersistance eventPersistance) {
        // A batch that is not ready yet returns skipped rather than failed, so no failure is
        // reported while it is still collecting.
        if (!isBatchReady()) {
            return EventResponse.forSkipped();
        }

        // A batch without any unexpired child events fails without retry.
        final List<EventData> children = getUnexpiredChildEvents(eventPersistance);
        if (children.isEmpty()) {
            return EventResponse.forFailure(EventResponse.FailureType.NON_RETRIABLE, "Expired");
        }

        DLog.devf("EventManager: Batch %s/%d with %d events is ready to send", getType(), getId(),
                children.size());

        return super.preProcess(eventPersistance);
    }

    /**
     * Any one condition is enough: forced processing, an age at or past the max (age 60000 with
     * max 60000 is ready), or the batch is marked closed.
     */
    private boolean isBatchReady() {
        // If processing is forced, send the batch immediately
        if (mEventConfig.shouldForceProcess()) {
            return true;
        }

        // Send the batch if it's older than the maximum batch age
        if (getAgeMillis() >= mEventConfig.getMaxBatchAgeMillis()) {
            return true;
        }

        // Send the batch if it's marked as closed
        return BatchedEventHelper.isBatchClosed(this);
    }
}
