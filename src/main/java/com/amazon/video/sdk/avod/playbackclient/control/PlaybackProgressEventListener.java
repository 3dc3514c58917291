/*
 * Callback contract for a playback controller's position, speed and mode changes;
 * PlaybackProgressEventListenerProxy implements it to relay each call to many listeners.
 */
package com.amazon.video.sdk.avod.playbackclient.control;

import javax.annotation.Nonnull;

/**
 * Receives the progress, speed and mode events of a playback controller (playback or scrubbing).
 */
public interface PlaybackProgressEventListener {
    /**
     * What the controller is doing: playing, or moving the position by scrubbing.
     */
    enum Mode {
        /**
         * onModeChanged reports a move between these two values, passing the new mode before the
         * old one.
         */
        PLAYBACK,
        SCRUB
    }

    /**
     * The position shown to the user changed.
     */
    void onProgressChanged();

    /**
     * The trick-play speed changed.
     *
     * @param isPlaying whether playback moves forward
     * @param trickPlaySpeed the old speed
     * @param playbackRate the new speed
     */
    void onSpeedChanged(boolean isPlaying, int trickPlaySpeed, int playbackRate);

    /**
     * The controller moved from one mode to another.
     */
    void onModeChanged(@Nonnull Mode mode, @Nonnull Mode oldMode);
}
