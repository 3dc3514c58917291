/*
 * Codec families that getVideoCodecs selects by MIME type substring.
 */
package com.amazon.avod.media.framework.platform.multiplayer

enum class VideoCodec {
    AVC,    // H.264
    HEVC,   // H.265
    AV1
}
