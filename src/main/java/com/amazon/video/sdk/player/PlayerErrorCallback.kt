package com.amazon.video.sdk.player

/**
 * Listener to listen to player errors.
 */
fun interface PlayerErrorCallback : EventListener<PlayerEvent.PlayerError>
