/*
 * An Insights event that is filed into a batch when processed instead of being sent alone. An
 * expired child fails permanently, a failed add to the batch fails retriably, and success is
 * reported as skipped.
 */
package com.amazon.avod.insights;

import com.amazon.avod.events.AbstractEvent;
import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventPersistance;
import com.amazon.avod.events.EventPolicy;
import com.amazon.avod.events.EventResponse;
import com.amazon.avod.events.batch.BatchedEventHelper;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Adds itself to the batched event when processed.
 */
public class InsightsLogEvent extends AbstractEvent {
    private final BatchedEventHelper mBatchedHelper;

    public InsightsLogEvent(@Nonnull final EventData eventData,
                            @Nonnull final EventPolicy policy,
                            @Nonnull final BatchedEventHelper batchedHelper) {
        super(eventData, policy);
        mBatchedHelper = Preconditions.checkNotNull(batchedHelper, "batchedHelper");
    }

    @Nonnull
    @Override
    public EventResponse process(@Nonnull final EventPersistance eventPersistance) {
        if (mBatchedHelper.isChildEventExpired(this)) {
            return EventResponse.forFailure(EventResponse.FailureType.NON_RETRIABLE, "Expired");
        }

        // A false return means the child was not stored in its batch, so it fails as RETRIABLE and
        // can be tried again.
        if (!mBatchedHelper.addToBatchedEvent(eventPersistance, this)) {
            return EventResponse.forFailure(EventResponse.FailureType.RETRIABLE, "Persistence");
        }
        return EventResponse.forSkipped();
    }
}
