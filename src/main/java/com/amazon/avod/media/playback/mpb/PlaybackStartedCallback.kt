package com.amazon.avod.media.playback.mpb

/**
 * Playback Started Callback
 */
fun interface PlaybackStartedCallback {
    /**
     * Because this is a fun interface, callers may pass a Kotlin lambda here.
     */
    fun onPlaybackStarted()
}
