package com.amazon.avod.media.playback.state;

/**
 * Type of the states of a player's state machine. Implemented by the enums of state types
 * ({@link StandardPlayerStateType} and the ad-enabled ones).
 */
public interface PlayerStateType {
}
