package com.amazon.avod.playbackclient.views.videocontrols;

/**
 * Controls that the playback activity consults for focus changes, back presses and exit requests.
 */
public interface PlaybackActivityControls {
    /**
     * Indicates whether the focus change event should be ignored by the playback activity
     * @return true if the focus change should be ignored
     */
    boolean shouldIgnoreFocusChange();

    /**
     * Invoked when the user presses the back button
     */
    void onBackPressed();

    /**
     * Requests that the player gets gracefully stopped and the playback activity gets
     * completed.
     */
    void playbackExitRequested();
}
