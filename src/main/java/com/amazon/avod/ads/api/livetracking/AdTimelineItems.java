/*
 * Pairs an optional VAST tracking event with the HTTP client used for it, and works out where on
 * the ad timeline the event falls. getOffset prefers an offset carried by the event itself.
 * Otherwise it falls back to a fixed default for the five event types in DEFAULT_OFFSETS, and
 * otherwise returns null.
 */
package com.amazon.avod.ads.api.livetracking;

import com.amazon.avod.ads.api.Offset;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.vast.VastOffsetType;
import com.amazon.avod.ads.parser.vast.VastTracking;
import com.amazon.avod.ads.parser.vast.VastTrackingEventType;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Timeline item for the AdTimeline
 */
public class AdTimelineItems {
    private final VastTracking mVastEvent;
    private final AdHttpClient mHttpClient;

    public AdTimelineItems(@Nullable final VastTracking vastEvent, @Nonnull final AdHttpClient httpClient) {
        mVastEvent = vastEvent;
        mHttpClient = Preconditions.checkNotNull(httpClient);
    }

    @Nullable
    public VastTracking getEvent() {
        return mVastEvent;
    }

    @Nonnull
    public AdHttpClient getHttpClient() {
        return mHttpClient;
    }

    /**
     * Example: a midpoint event with no explicit offset returns the shared Offset(0.5f). An event
     * that carries an offset gets a new Offset built from it. A null event, or a type missing from
     * DEFAULT_OFFSETS, returns null.
     */
    @Nullable
    public Offset getOffset() {
        if (mVastEvent != null && mVastEvent.getOffset() != null) {
            return new Offset(mVastEvent.getOffset());
        }

        if (mVastEvent != null && DEFAULT_OFFSETS.containsKey(mVastEvent.getEventType())) {
            return DEFAULT_OFFSETS.get(mVastEvent.getEventType());
        }

        return null;
    }

    /**
     * Maps start and complete to the START and END positions and the quartiles to fractions 0.25,
     * 0.5 and 0.75. The same Offset instances are returned to every caller.
     */
    private static final Map<VastTrackingEventType, Offset> DEFAULT_OFFSETS = Maps.newEnumMap(VastTrackingEventType.class);
    static {
        DEFAULT_OFFSETS.put(VastTrackingEventType.start, new Offset(VastOffsetType.START));
        DEFAULT_OFFSETS.put(VastTrackingEventType.firstQuartile, new Offset(0.25f));
        DEFAULT_OFFSETS.put(VastTrackingEventType.midpoint, new Offset(0.5f));
        DEFAULT_OFFSETS.put(VastTrackingEventType.thirdQuartile, new Offset(0.75f));
        DEFAULT_OFFSETS.put(VastTrackingEventType.complete, new Offset(VastOffsetType.END));
    }
}
