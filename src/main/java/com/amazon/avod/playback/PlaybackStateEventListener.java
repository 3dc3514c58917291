package com.amazon.avod.playback;

import com.amazon.avod.media.TimeSpan;

/**
 * PlaybackStateEventListener is a listener for the state changes of playback: start, stop, pause, resume and seek.
 */
public interface PlaybackStateEventListener {

    /**
     * Called when playback starts.
     */
    void onStart(PlaybackEventContext playbackEventContext);

    /**
     * Called when playback stops.
     */
    void onStop(PlaybackEventContext playbackEventContext);

    /**
     * Called when playback resumes after a pause.
     */
    void onResume(PlaybackEventContext playbackEventContext);

    /**
     * Called when playback is paused.
     */
    void onPause(PlaybackEventContext playbackEventContext);

    /**
     * Called when a seek starts.
     *
     * @param destinationPosition The position being sought to.
     */
    void onSeekStart(TimeSpan destinationPosition, PlaybackEventContext playbackEventContext);

    /**
     * Called when a seek completes.
     */
    void onSeekEnd(PlaybackEventContext playbackEventContext);

    /**
     * Called when the playback session restarted successfully.
     */
    void onRestartSuccess();
}
