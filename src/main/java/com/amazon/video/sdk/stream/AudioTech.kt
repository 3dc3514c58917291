package com.amazon.video.sdk.stream

/**
 * Defines different types of possible audio technologies
 * used for encoding audio streams
 */
enum class AudioTech {
    /**
     * Declaration order fixes each ordinal; append new technologies at the end.
     */
    STEREO,
    SURROUND,
    SPATIAL
}
