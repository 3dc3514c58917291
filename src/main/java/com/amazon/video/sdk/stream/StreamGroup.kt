package com.amazon.video.sdk.stream

/**
 * Represents an entity defining a stream group from the perspective of client side
 * and exposing API to query what streams are available
 *
 * E.g. an audio stream group, a video stream group
 */
interface StreamGroup<out T : Stream<Variant>> {
    /**
     * Returns active stream of stream group
     */
    val activeStream: T

    /**
     * Returns streams of stream group
     */
    val streams: List<T>

    /**
     * Returns type of stream group
     */
    val type: StreamType
}
