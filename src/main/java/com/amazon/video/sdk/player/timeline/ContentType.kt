package com.amazon.video.sdk.player.timeline

/**
 * Enumerates different types of video content.
 */
enum class ContentType {
    /**
     * Declaration order sets ordinal values, so reordering changes ordinal-based comparisons.
     */
    FEATURE,
    ADVERTISEMENT,
    RECAP,
    AUX
}
