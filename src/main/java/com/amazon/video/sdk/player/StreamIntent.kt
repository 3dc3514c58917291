package com.amazon.video.sdk.player

/**
 * Describes the intent of the user for this stream.
 */
enum class StreamIntent {

    /**
     * Stream intent with engaged user to be set when customer explicitly engages with the stream,
     * e.g. by expanding or un-muting the player.
     */
    Engaged,

    /**
     * Stream intent for autoplay or inline player to be set if stream is not necessarily explicitly engaged.
     */
    Autoplay
}
