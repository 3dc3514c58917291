package com.amazon.avod.media.framework.platform.multiplayer

/**
 * Capture different Audio Codec.
 */
enum class AudioCodec {
    /**
     * AAC.
     */
    AAC,

    /**
     * Dolby Digital.
     */
    DD,

    /**
     * Dolby Atmos.
     */
    ATMO
}
