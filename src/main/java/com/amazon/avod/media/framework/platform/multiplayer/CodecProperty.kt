package com.amazon.avod.media.framework.platform.multiplayer

/**
 * Captures static properties of a Codec.
 */
data class CodecProperty(
    val codecId: String,
    val codecName: String,
    val isAudio: Boolean,
    val isEncoder: Boolean,
    val isSecure: Boolean,
    val isHardwareAccelerated: Boolean,
    val maxSupportedInstances: Int
)
