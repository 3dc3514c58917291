package com.amazon.avod.events;

import com.amazon.avod.http.internal.TokenKey;

/**
 * The event data that will be persisted in the event persistence layer.
 * This object contains the fields that will be persisted in the event db.
 */
public interface EventData {
    /**
     * Id of an event not yet stored. Persistence inserts on this value and updates on any other.
     */
    long UNASSIGNED = -1L;

    long getId();

    void setId(long id);

    EventType getType();

    String getSessionId();

    EventPriority getPriority();

    /**
     * Timestamp indicating when the event was created, in unix epoch time
     * @return unix epoch time
     */
    long getTimestampMillis();

    /**
     * Batches compare this against their max batch age.
     */
    long getAgeMillis();

    /**
     * Arbitrary information for the event that will indicate additional information about the
     * event.
     */
    String getTag();

    /**
     * Stored in the ASIN column.
     */
    void setTag(String asin);

    String getName();

    /**
     * Compared against the policy's max retries, and incremented before each retry save.
     */
    int getRetryCount();

    void incrementRetryCount();

    /**
     * Will return the serialized body of the event.
     */
    String getBody();

    void setBody(String serializedEvent);

    /**
     * Will mark the event as being already processed.
     */
    void setProcessed();

    /**
     * Indicates whether this request was processed successfully, but was not deleted from the
     * persistence store. An event that is already processed should not be processed again.
     */
    boolean isProcessed();

    /**
     * The user to which these events belong.  If this is null, no user context applies to the call.
     */
    TokenKey getTokenKey();
}
