package com.amazon.avod.playback.event;

/**
 * Event informing that the live DVR window has been restricted for time based playback restriction.
 */
public class LiveTimeWindowRestrictedEvent {
    private final long mDurationMillis;

    /**
     * @param durationMillis
     *            The total duration that the time window was restricted by.
     */
    public LiveTimeWindowRestrictedEvent(final long durationMillis) {
        // The duration is stored as given in milliseconds, with no sign or range check.
        this.mDurationMillis = durationMillis;
    }

    public long getDurationMillis() {
        return mDurationMillis;
    }
}
