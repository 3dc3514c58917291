/*
 * Maps a VideoCodec to its CodecType, or null for codecs other than AVC and HEVC.
 */
package com.amazon.sye

import codec.CodecType

internal fun VideoCodec.toCodecType(): CodecType? =
    when (this) {
        VideoCodec.kAVC -> CodecType.AVC
        VideoCodec.kHEVC -> CodecType.HEVC
        else -> null
    }
