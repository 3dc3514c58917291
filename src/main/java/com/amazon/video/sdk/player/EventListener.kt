/*
 * Receives player events of type T through a single callback.
 */
package com.amazon.video.sdk.player

interface EventListener<T : PlayerEvent> {
    fun on(playerEvent: T)
}
