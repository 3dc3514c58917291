package com.amazon.video.sdk.stream

/**
 * Audio-specific attributes layered on the shared Variant contract.
 */
interface AudioVariant : Variant {
    /**
     * Specifies the audio encoding codec
     */
    val codec: AudioCodec
    /**
     * Specifies the audio technology used for encoding
     */
    val tech: AudioTech
    /**
     * Represents the bitrate
     */
    val bitrate: Int
}
