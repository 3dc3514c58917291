package com.amazon.video.sdk.player

/**
 * LiveEventEndedCallback to be registered when using to set up a listener
 */
public interface LiveEventEndedCallback : EventListener<PlayerEvent.LiveEventEnded>
