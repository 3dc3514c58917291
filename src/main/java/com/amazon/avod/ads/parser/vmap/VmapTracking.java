package com.amazon.avod.ads.parser.vmap;

import com.google.common.base.Preconditions;

import java.net.URI;

import javax.annotation.Nonnull;

/**
 * Signifies where this is an event which should be reported once it's fired.
 */
public class VmapTracking {
    private final VmapTrackingEventType mEventType;
    private final URI mUri;

    /**
     * Event type and URI are both null-checked, and the fields are final, so every entry always
     * has an event and a target URI.
     */
    public VmapTracking(@Nonnull final VmapTrackingEventType eventType, @Nonnull final URI uri) {
        mEventType = Preconditions.checkNotNull(eventType, "eventType");
        mUri = Preconditions.checkNotNull(uri, "uri");
    }

    /**
     * Identifies what type of event this is
     */
    @Nonnull
    public VmapTrackingEventType getEventType() {
        return mEventType;
    }

    @Nonnull
    public URI getUri() {
        return mUri;
    }
}
