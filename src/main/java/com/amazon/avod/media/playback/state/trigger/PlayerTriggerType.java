package com.amazon.avod.media.playback.state.trigger;

/**
 * Type of the triggers that move a player's state machine between states. Implemented by the
 * enums of trigger types ({@link StandardPlayerTriggerType} and the ad-enabled ones).
 */
public interface PlayerTriggerType {
}
