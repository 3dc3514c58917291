package com.amazon.avod.playback;

/**
 * PlaybackAdStateChangeListener is a listener for the state changes of ad playback.
 */
public interface PlaybackAdStateChangeListener {

    /**
     * Called when an ad is loaded.
     */
    void onAdPlaybackLoaded();

    /**
     * Called when ad playback is paused.
     */
    void onAdPlaybackPaused();

    /**
     * Called when ad playback is playing.
     */
    void onAdPlaybackPlaying();

    /**
     * Called when ad playback completes.
     */
    void onAdPlaybackCompleted();
}
