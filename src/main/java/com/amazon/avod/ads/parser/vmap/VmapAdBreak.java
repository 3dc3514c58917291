/*
 * Holds one parsed VMAP ad break: where in the content it falls, which kinds of ads it accepts, an
 * optional ad source and its tracking URIs. Only the offset and break type are required; the rest
 * may be null, except tracking, which defaults to an empty list.
 */
package com.amazon.avod.ads.parser.vmap;

import com.amazon.avod.ads.parser.vast.VastOffset;
import com.amazon.avod.ads.parser.vast.VastTimeSpan;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Information about ads which could insert at this break
 */
public class VmapAdBreak {
    private final VastOffset mTimeOffset;
    private final VmapBreakType mBreakType;
    private final String mBreakId;
    private final VastTimeSpan mRepeatAfter;
    private final VmapAdSource mAdSource;
    /**
     * Created empty so getTrackingEvents never returns null, even when no tracking list is given.
     */
    private final List<VmapTracking> mTrackingEvents = Lists.newLinkedList();

    public VmapAdBreak(@Nonnull final VastOffset timeOffset, @Nonnull final VmapBreakType breakType,
            @Nullable final String breakId, @Nullable final VastTimeSpan repeatAfter,
            @Nullable final VmapAdSource adSource, @Nullable final List<VmapTracking> vmapTracking) {
        mTimeOffset = Preconditions.checkNotNull(timeOffset, "mTimeOffset");
        mBreakType = Preconditions.checkNotNull(breakType, "mBreakType");
        mBreakId = breakId;
        mRepeatAfter = repeatAfter;
        mAdSource = adSource;
        if (vmapTracking != null) {
            // Entries are copied into this break's own list, so later adds or removals on the
            // caller's list do not show here.
            mTrackingEvents.addAll(vmapTracking);
        }
    }

    /**
     * The time offset at which ads are inserted.
     */
    @Nonnull
    public VastOffset getTimeOffset() {
        return mTimeOffset;
    }

    @Nonnull
    public VmapBreakType getBreakType() {
        return mBreakType;
    }

    @Nullable
    public String getBreakId() {
        return mBreakId;
    }

    @Nullable
    public VastTimeSpan getRepeatAfter() {
        return mRepeatAfter;
    }

    @Nullable
    public VmapAdSource getAdSource() {
        return mAdSource;
    }

    @Nonnull
    public List<VmapTracking> getTrackingEvents() {
        // Returns the internal mutable list itself; changes made by callers alter this break's
        // tracking events.
        return mTrackingEvents;
    }
}
