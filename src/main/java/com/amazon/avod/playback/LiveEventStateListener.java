package com.amazon.avod.playback;

/**
 * LiveEventStateListener is a listener for the state of a live event being played.
 */
public interface LiveEventStateListener {

    /**
     * Called when the live event ends.
     */
    void onEventEnd();
}
