/*
 * Names the eight properties a codec query can specify, one constant each.
 */
package com.amazon.avod.media.playback.mpb

/**
 * Keys of the properties of a [CodecQuery].
 */
enum class CodecQueryAttributeKey {
    CODECS,
    WIDTH,
    HEIGHT,
    FRAMERATE,
    BITRATE,
    CHANNELS,
    SAMPLE_RATE,
    SECURE_PLAYBACK
}
