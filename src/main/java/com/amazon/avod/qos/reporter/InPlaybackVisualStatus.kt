package com.amazon.avod.qos.reporter

/**
 * Visual Status indicating the visual image.
 */
enum class InPlaybackVisualStatus {
    /**
     * The constant names are the only data, and no string mapping is defined here.
     */
    Full,
    Peek,
    Expanded
}
