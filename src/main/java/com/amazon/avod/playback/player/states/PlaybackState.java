/*
 * Holds every state the player can be in, from `Uninitialized` through playback to the final
 * `Shutdown` or `Error`.
 */
package com.amazon.avod.playback.player.states;

/**
 * The states of the playback engine's state machine. The transitions between them are held in
 * {@link com.amazon.avod.playback.player.PlaybackStateTransitionTable}.
 */
public enum PlaybackState {
    Uninitialized,
    Initializing,
    Loading,
    Launching,
    Playing,
    Buffering,
    Paused,
    Seeking,
    Shutdown,
    Error
}
