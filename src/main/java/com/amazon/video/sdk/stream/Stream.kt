package com.amazon.video.sdk.stream

/**
 * Represents an entity defining a stream from the perspective of client side
 * and exposing API to query what variants exist.
 *
 * E.g. an audio stream, a video stream
 */
interface Stream<out T : Variant> {
    /**
     * Returns variants of stream
     */
    val variants: List<T>

    /**
     * Currently active variant of stream
     */
    val activeVariant: T?

    /**
     * Returns identifier of stream
     */
    val id: String
}
