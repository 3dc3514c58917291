package com.amazon.video.sdk.player

/**
 * Listener for PlayerEvent.PlaybackStateChange, usable as a lambda.
 */
fun interface PlaybackStateChangeCallback : EventListener<PlayerEvent.PlaybackStateChange>
