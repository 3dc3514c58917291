package com.amazon.video.sdk.player

/**
 * Listener for PlayerEvent.TimelineEnded, usable as a lambda.
 */
fun interface TimelineEndedCallback : EventListener<PlayerEvent.TimelineEnded>
