package com.amazon.avod.media.playback.mpb

/**
 * Track Configuration
 */
enum class TrackConfiguration {
    /**
     * Ordinals follow the order AV, A, V, so reordering changes them.
     */
    AV,    // audio and video
    A,     // audio
    V      // video
}
