package com.amazon.video.sdk.player

/**
 * Listener for PlayerEvent.TimelineChange, usable as a lambda.
 */
fun interface TimelineChangeCallback : EventListener<PlayerEvent.TimelineChange>
