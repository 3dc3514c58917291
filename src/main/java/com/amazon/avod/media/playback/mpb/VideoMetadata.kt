/*
 * Immutable, value-compared description of video dimensions, codec and frame rate.
 */
package com.amazon.avod.media.playback.mpb

data class VideoMetadata(
    val pixelWidth: Int,
    val pixelHeight: Int,
    val codecType: VideoCodecType,
    val frameRate: Double
)
