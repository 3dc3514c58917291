package com.amazon.video.sdk.player

/**
 * Listener for PlayerEvent.ContentStateChange, usable as a lambda.
 */
fun interface ContentStateChangeCallback : EventListener<PlayerEvent.ContentStateChange>
