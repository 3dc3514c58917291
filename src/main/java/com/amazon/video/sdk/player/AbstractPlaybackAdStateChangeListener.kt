package com.amazon.video.sdk.player

import com.amazon.avod.playback.PlaybackAdStateChangeListener

/**
 * Implementation of the legacy PlaybackAdStateChangeListener interface which no-op's the
 * original interface functions.
 */
object AbstractPlaybackAdStateChangeListener : PlaybackAdStateChangeListener {
    /**
     * All four callbacks ignore the event, and the shared object holds no state.
     */
    override fun onAdPlaybackLoaded() {}

    override fun onAdPlaybackPlaying() {}

    override fun onAdPlaybackPaused() {}

    override fun onAdPlaybackCompleted() {}
}
