package com.amazon.video.sdk.player

/**
 * The playback state of the player
 */
enum class PlaybackState {
    /**
     * Indicates the player is in a paused state
     */
    Paused,

    /**
     * Indicates the player is in a playing state
     */
    Playing,
}
