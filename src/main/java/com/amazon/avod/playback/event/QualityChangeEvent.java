/*
 * Abstract base for audio and video quality change events that adds a bitrate to the timestamped
 * base event; the bitrate is not validated.
 */
package com.amazon.avod.playback.event;

import com.amazon.avod.media.TimeSpan;

/**
 * Base class for a playback-related quality change event.
 */
public abstract class QualityChangeEvent extends PlaybackEvent {
    private final int mBitrate;

    public QualityChangeEvent(final TimeSpan eventTimeStamp, final int bitrate) {
        super(eventTimeStamp);
        this.mBitrate = bitrate;
    }

    public int getBitrate() { return mBitrate; }
}
