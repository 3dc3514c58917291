package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;

import javax.annotation.Nonnull;

/**
 * Low FPS event when playback can't catch up on FPS.
 */
public class LowFpsEvent extends PlaybackEvent {

    /**
     * Rendered and realtime durations are kept side by side so listeners can compare them; both
     * are returned exactly as passed in.
     */
    private final TimeSpan mRenderedDuration;

    private final TimeSpan mRealtimeDuration;

    /**
     * Supplied by the caller; this event neither counts nor validates it, so any int value is
     * kept.
     */
    private final int mConsecutiveCount;

    /**
     * Create low FPS event.
     *
     * @param creationTime      The time when the event was created
     * @param renderedDuration  The time that it took to render
     * @param realtimeDuration  The realtime that it took to render
     * @param consecutiveCount  Number of consecutive low fps events
     */
    public LowFpsEvent(
         @Nonnull final TimeSpan creationTime,
         @Nonnull final TimeSpan renderedDuration,
         @Nonnull final TimeSpan realtimeDuration,
         final int consecutiveCount) {
        super(creationTime);
        mRenderedDuration = renderedDuration;
        mRealtimeDuration = realtimeDuration;
        mConsecutiveCount = consecutiveCount;
    }

    public int getConsecutiveCount() {
        return mConsecutiveCount;
    }

    public TimeSpan getRenderedDuration() {
        return mRenderedDuration;
    }

    public TimeSpan getRealtimeDuration() {
        return mRealtimeDuration;
    }

}
