package com.amazon.avod.media.playback.mpb

/**
 * Enumeration for Media Type
 */
enum class MediaType {
    /**
     * Declaration order sets each ordinal, so reordering changes any ordinal-based mapping.
     */
    MEDIA_AUDIO,
    MEDIA_VIDEO
}
