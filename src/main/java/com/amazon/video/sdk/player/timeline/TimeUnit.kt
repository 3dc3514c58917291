package com.amazon.video.sdk.player.timeline

/**
 * Enumerates the properties utilized in the [TimeData] and [PlayableRange] data structures.
 * These properties, such as [currentPosition], [start], and [end] are
 * indexed in the format specified in this enum.
 * *Example:* [TimeData.currentPosition] -> Millisecond ([TimeUnit.CONTENT_MILLIS])
 */
enum class TimeUnit(val value: String) {
    /**
     * The value string is fixed per constant, so renaming a constant leaves it unchanged.
     */
    EPOCH_MILLIS("EpochMillis"),
    CONTENT_MILLIS("ContentMillis"),
    ENCODE_MILLIS("EncodeMillis")
}
