package com.amazon.video.sdk.player.playlist

/** Callback interface for PlaylistEvent event. */
interface PlaylistEventListener<in T : PlaylistEvent> {

    /**
     * Receives the event. Because T is contravariant, a listener for PlaylistEvent can subscribe
     * to any subtype.
     */
    fun on(t: T)
}
