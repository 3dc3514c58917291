package com.amazon.avod.ads.parser.vast;

import com.google.common.base.Preconditions;

import java.net.URI;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One tracking URI for one event type. Event type and URI are required, while the offset and ad ID
 * may be null.
 */
public class VastTracking {
    
    private final VastTrackingEventType mEventType;
    private final VastOffset mOffset;
    private final URI mUri;
    private final String mAdId;
    
    public VastTracking(final @Nonnull VastTrackingEventType eventType, final @Nullable VastOffset offset, final @Nonnull URI uri, final @Nullable String adId) {
        mEventType = Preconditions.checkNotNull(eventType, "eventType");
        // Null means no offset was supplied. Callers must check before reading the offset type.
        mOffset = offset;
        mUri = Preconditions.checkNotNull(uri, "uri");
        mAdId = adId;
    }
    
    public @Nonnull VastTrackingEventType getEventType() {
        return mEventType;
    }
    
    public @Nullable VastOffset getOffset() {
        return mOffset;
    }
    
    public @Nonnull URI getUri() {
        return mUri;
    }
    
    /**
     * @return Either the definitive unique identifier for the creative 
     *         or package as described in separate Creative Ad-ID guidelines from the IAB,
     *         or the field name for identifying the provider per the guidelines.
     */
    public @Nullable String getAdId() {
        return mAdId;
    }
}
