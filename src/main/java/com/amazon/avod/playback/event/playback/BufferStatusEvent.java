/*
 * Playback event reporting buffer fill progress together with the cached-region flag before and
 * after the update.
 */
package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;

/**
 * Signals information about the how much data is buffered in the player's buffer
 */
public class BufferStatusEvent extends PlaybackEvent {
    private final float mProgress;
    private final boolean mOldInCachedRegion;
    private final boolean mNewInCachedRegion;

    /**
     * Keeping both flags lets a listener see a transition: old false and new true means playback
     * has just moved into a cached region, while equal values mean no change.
     */
    public BufferStatusEvent(final TimeSpan eventTimeStamp, final float progress, final boolean oldInCachedRegion,
                             final boolean newInCachedRegion) {
        super(eventTimeStamp);
        this.mProgress = progress;
        this.mOldInCachedRegion = oldInCachedRegion;
        this.mNewInCachedRegion = newInCachedRegion;
    }

    public float getProgressPercent() {
        return mProgress;
    }

    public boolean wasInCachedRegion() {
        return mOldInCachedRegion;
    }

    public boolean isNowInCachedRegion() {
        return mNewInCachedRegion;
    }
}
