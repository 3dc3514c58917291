/*
 * Eight fixed states for the standard player, each usable as a PlayerStateType.
 */
package com.amazon.avod.media.playback.state;

/**
 * The standard set of player state types.
 */
public enum StandardPlayerStateType implements PlayerStateType {
    UNINITIALIZED,
    PREPARED,
    PLAYING,
    PAUSED,
    SEEKING,
    ERROR,
    COMPLETED,
    SHUTDOWN,
}
