package com.amazon.video.sdk.stream

/**
 * Callback interface for listening to stream events
 *
 * @param T the stream event type
 */
interface EventListener<T : StreamEvent> {
    /**
     * Invoked with a single event of the registered type.
     */
    fun on(t: T)
}
