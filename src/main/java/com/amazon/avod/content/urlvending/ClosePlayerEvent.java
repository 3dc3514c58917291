package com.amazon.avod.content.urlvending;

/**
 * Posted on the content event bus when the player should close: playback reached the end of non-dynamic content,
 * or a failover rule asks to close the player.
 */
public class ClosePlayerEvent {
}
