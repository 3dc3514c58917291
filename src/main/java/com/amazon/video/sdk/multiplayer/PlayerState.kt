package com.amazon.video.sdk.multiplayer

/**
 * PlayerState tracks the lifecycle state of the player within the multiplayer context.
 */
enum class PlayerState {
    /**
     * Unloading removes a player from PlayerPool, and Blocked only updates one already there.
     */
    Unloading,
    Loading,
    Playing,
    Error,
    Blocked,
}
