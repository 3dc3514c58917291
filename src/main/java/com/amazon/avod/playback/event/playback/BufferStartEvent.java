/*
 * Playback event marking the start of a buffering period, recording whether the playhead was in a
 * cached region and, when known, an analysis of why buffering began.
 */
package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.BufferingAnalysis;
import com.amazon.avod.playback.event.PlaybackEvent;

import javax.annotation.Nullable;

/**
 * Signals that the player is starting to buffer
 */
public class BufferStartEvent extends PlaybackEvent {
    private final boolean mIsInCachedRegion;
    private final BufferingAnalysis mBufferingAnalysis;

    /**
     * The analysis is optional and stored as given, so callers reading it back must handle null.
     */
    public BufferStartEvent(final TimeSpan eventTimeStamp, final boolean isInCachedRegion,
                            @Nullable final BufferingAnalysis bufferingAnalysis) {
        super(eventTimeStamp);
        this.mIsInCachedRegion = isInCachedRegion;
        mBufferingAnalysis = bufferingAnalysis;
    }

    public boolean isInCachedRegion() {
        return mIsInCachedRegion;
    }

    /**
     * @return Returns the cause of buffering if known, otherwise null
     */
    @Nullable
    public BufferingAnalysis getBufferingAnalysis() {
        return mBufferingAnalysis;
    }
}
