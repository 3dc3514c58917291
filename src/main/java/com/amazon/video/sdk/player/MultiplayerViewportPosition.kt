/*
 * Slot a title's player occupies in the multiplayer layout, via MultiplayerState.
 */
package com.amazon.video.sdk.player

public enum class MultiplayerViewportPosition {
    Primary,
    Secondary
}
