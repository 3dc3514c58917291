package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.support.RendererPerformanceData;
import com.amazon.avod.playback.event.PlaybackEvent;

import javax.annotation.Nullable;

/**
 * Periodic player status event that contains the fields that makes it possible to calculate playhead positions for
 * rendered audio and video samples.
 */
public class StatusEvent extends PlaybackEvent {

    /**
     * All three timestamps are raw nanosecond longs; dividing by 1,000,000 gives milliseconds,
     * e.g. 2,500,000,000 ns is 2,500 ms.
     */
    private final long mLastRenderedTimestampInNanoseconds;
    /**
     * Video and audio submission times are tracked separately, so their difference shows how far
     * one stream's submission is ahead of the other.
     */
    private final long mLastSubmittedVideoToNativeInNanoseconds;
    private final long mLastSubmittedAudioToNativeInNanoseconds;
    private final RendererPerformanceData mRendererPerformanceData;
    private final String mLastPeriodId;

    /**
     * Constructs a StatusEvent.
     *
     * @param currentPlaybackPositionInNanoseconds The current playback position time in nanoseconds.
     *
     * @param lastRenderedTimestampInNanoseconds The timestamp of the last rendered audio in nanoseconds.
     *
     * @param lastSubmittedVideoToNativeInNanoseconds The last submitted video sample timestamp in nanoseconds.
     *
     * @param lastSubmittedAudioToNativeInNanoseconds The last submitted audio sample timestamp in nanoseconds.
     */
    public StatusEvent(final long currentPlaybackPositionInNanoseconds,
                       final long lastRenderedTimestampInNanoseconds,
                       final long lastSubmittedVideoToNativeInNanoseconds,
                       final long lastSubmittedAudioToNativeInNanoseconds,
                       final RendererPerformanceData rendererPerformanceData,
                       @Nullable final String lastPeriodId) {
        // Uses the current playback position as the creation time passed to PlaybackEvent, not the
        // moment the event was constructed.
        super(new TimeSpan(currentPlaybackPositionInNanoseconds));
        mLastRenderedTimestampInNanoseconds = lastRenderedTimestampInNanoseconds;
        mLastSubmittedVideoToNativeInNanoseconds = lastSubmittedVideoToNativeInNanoseconds;
        mLastSubmittedAudioToNativeInNanoseconds = lastSubmittedAudioToNativeInNanoseconds;
        // No nullability annotation is given for the performance data; treat the getter result as
        // possibly null.
        mRendererPerformanceData = rendererPerformanceData;
        // Null when the player does not know which presentation period it is in.
        mLastPeriodId = lastPeriodId;
    }
    
    /**
     * @return the time until which audio has been rendered in nanoseconds.
     */
    public long getLastRenderedTimestampInNanoseconds() {
        return mLastRenderedTimestampInNanoseconds;
    }
    
    /**
     * @return long the last submitted audio sample in nanoseconds.
     */
    public long getLastSubmittedAudioToNativeInNanos() {
        return mLastSubmittedAudioToNativeInNanoseconds;
    }
    
    /**
     * @return long the last submitted video sample in nanoseconds.
     */
    public long getLastSubmittedVideoToNativeInNanos() {
        return mLastSubmittedVideoToNativeInNanoseconds;
    }

    /**
     * @return the presentation period ID that the player believes it is currently playing, if available; otherwise, null.
     */
    @Nullable
    public String getLastPeriodId() {
        return mLastPeriodId;
    }

    /**
     * @return the performance data from the renderer bundle for a particular Playback session.
     */
    public RendererPerformanceData getRendererPerformanceData() {
        return mRendererPerformanceData;
    }
}
