package com.amazon.avod.media.playback

/**
 * Represents the multiview type.
 */
enum class MultiviewType {
    /**
     * Server-Side Multiview
     */
    SERVER_SIDE_MULTIVIEW,
    /**
     * Client-Side Multiview
     */
    CLIENT_SIDE_MULTIVIEW,
    /**
     * Not a multiview title
     */
    NONE
}
