package com.amazon.video.sdk.stream

/**
 * The Type of Stream.
 */
enum class StreamType {
    /**
     * Tells listeners which group a StreamEvent refers to.
     */
    Audio,
    TimedText,
    Video,
}
