package com.amazon.avod.events.batch;

import com.amazon.avod.events.EventPriority;
import com.amazon.avod.events.EventType;

/**
 * {@code BatchedEventConfig} is an aggregation of attributes that are used to detail the
 * configuration of the appropriate batched events.
 */
public interface BatchedEventConfig {

    long getChildExpiryAgeMillis();

    String getEventName();

    EventPriority getEventPriority();

    EventType getEventType();

    long getMaxBatchAgeMillis();

    int getMaxBatchChildCount();

    /**
     * Limit in kilobytes. It is converted to bytes and compared against the persisted children's
     * sizes plus the new body.
     */
    float getMaxBatchDataSizeKb();

    void setForceProcess(boolean forceProcess);

    boolean shouldForceProcess();
}
