/*
 * Immutable record of the playhead leaving an ad break's bounds: the break ID, its start and end
 * times and the playhead position, all set once in the constructor and read back through getters.
 */
package com.amazon.avod.playback.event.playback;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Event signaling that the playhead for an ad clip has moved outside of the current ad boundaries.
 */
public class AdPlayHeadOutOfBoundsEvent {
    final String mAdBreakId;
    final long mAdBreakStartTime;
    final long mAdBreakEndTime;
    final long mPlayHeadPosition;

    /**
     * Arguments arrive as playhead position first, then break start and end, unlike the field
     * order, so swapping them mislabels the times; a null break ID throws NullPointerException.
     */
    public AdPlayHeadOutOfBoundsEvent(@Nonnull final String adBreakId,
            final long playHeadPosition,
            final long adBreakStartTime,
            final long adBreakEndTime) {
        this.mAdBreakId = Preconditions.checkNotNull(adBreakId, "adClipId");
        this.mAdBreakStartTime = adBreakStartTime;
        this.mAdBreakEndTime = adBreakEndTime;
        this.mPlayHeadPosition = playHeadPosition;
    }

    @Nonnull
    public String getAdBreakId() {
        return mAdBreakId;
    }

    public long getAdBreakStartTime() { return mAdBreakStartTime; }

    public long getAdBreakEndTime() { return mAdBreakEndTime; }

    public long getPlayHeadPosition() { return mPlayHeadPosition; }
}
