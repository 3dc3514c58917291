package com.amazon.avod.playback.event.playback;

/**
 * This event is designed for notification of time data changes.
 */
public class TimeDataChangeEvent {

    private final long mPlaybackCurrentPositionInMs;

    /**
     * Constructor for TimeDataChangeEvent.
     *
     * @param playbackCurrentPositionInMs playback current position time in ms
     */
    public TimeDataChangeEvent(final long playbackCurrentPositionInMs) {

        mPlaybackCurrentPositionInMs = playbackCurrentPositionInMs;
    }

    /**
     * Returns milliseconds despite the name, e.g. 90000 for 1.5 minutes; this class is not a
     * PlaybackEvent.
     */
    public long getPlaybackCurrentPosition() {
        return mPlaybackCurrentPositionInMs;
    }
}
