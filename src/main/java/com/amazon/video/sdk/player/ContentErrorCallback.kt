package com.amazon.video.sdk.player

/**
 * Listener for PlayerEvent.ContentError, usable as a lambda.
 */
fun interface ContentErrorCallback : EventListener<PlayerEvent.ContentError>
