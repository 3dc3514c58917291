/*
 * Immutable value marking the moment a license acquisition began, plus optional notes. The time is
 * stored and returned unchanged, in whatever nanosecond clock the poster used.
 */
package com.amazon.avod.drm.event;

import javax.annotation.Nullable;

/**
 * Posted on the playback event bus when a license acquisition starts.
 */
public class LicenseAcquisitionStartEvent {
    private final long mTimeNanos;
    @Nullable
    private final String mNotes;

    /**
     * @param timeNanos when it happened, in nanoseconds
     * @param notes free-form notes for the QoS report
     */
    public LicenseAcquisitionStartEvent(final long timeNanos, @Nullable final String notes) {
        mTimeNanos = timeNanos;
        mNotes = notes;
    }

    public long getTime() {
        return mTimeNanos;
    }

    @Nullable
    public String getNotes() {
        return mNotes;
    }
}
