package com.amazon.avod.playback;

/**
 * PlaybackTimeDataEventListener is a listener for changes of the time data of the content being played.
 */
public interface PlaybackTimeDataEventListener {

    /**
     * Called when the time data changes.
     *
     * @param durationSeconds The new value.
     */
    void onTimeDataChange(long durationSeconds);
}
