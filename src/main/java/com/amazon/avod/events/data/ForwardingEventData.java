/*
 * Wraps another EventData and hands every call of the interface, including the setters and
 * toString, straight to it, keeping no state of its own beyond that reference. Subclasses extend
 * it and override only the calls whose behaviour they change, while all other calls reach the
 * wrapped instance unchanged.
 */
package com.amazon.avod.events.data;

import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventPriority;
import com.amazon.avod.events.EventType;
import com.amazon.avod.http.internal.TokenKey;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * EventData implementation which simply forwards all methods to another instance of EventData.
 */
public abstract class ForwardingEventData implements EventData {

    private final EventData mInner;

    public ForwardingEventData(@Nonnull final EventData inner) {
        // Rejects a null inner event at construction, so no forwarding method needs a null check
        // later.
        mInner = Preconditions.checkNotNull(inner, "inner");
    }

    @Override
    public long getId() {
        return mInner.getId();
    }

    @Override
    public EventType getType() {
        return mInner.getType();
    }

    @Override
    public String getName() {
        return mInner.getName();
    }

    @Override
    public String getSessionId() {
        return mInner.getSessionId();
    }

    @Override
    public EventPriority getPriority() {
        return mInner.getPriority();
    }

    @Override
    public long getTimestampMillis() {
        return mInner.getTimestampMillis();
    }

    @Override
    public long getAgeMillis() {
        // Age comes from the inner object, so it is measured against that object's timestamp, not
        // one held here.
        return mInner.getAgeMillis();
    }

    @Override
    public String getTag() {
        return mInner.getTag();
    }

    @Override
    public String getBody() {
        return mInner.getBody();
    }

    @Override
    public int getRetryCount() {
        return mInner.getRetryCount();
    }

    @Override
    public TokenKey getTokenKey() {
        return mInner.getTokenKey();
    }

    @Override
    public boolean isProcessed() {
        return mInner.isProcessed();
    }

    @Override
    public void setId(final long id) {
        // Setters mutate the wrapped instance, so the change is also visible to anyone else
        // holding that instance.
        mInner.setId(id);
    }

    @Override
    public void setTag(final String tag) {
        mInner.setTag(tag);
    }

    @Override
    public void setBody(final String body) {
        mInner.setBody(body);
    }

    @Override
    public void incrementRetryCount() {
        mInner.incrementRetryCount();
    }

    @Override
    public void setProcessed() {
        mInner.setProcessed();
    }

    @Override
    public String toString() {
        return mInner.toString();
    }

}
