package video.frame

import android.media.MediaCodec

/**
 * A decoded output buffer: the codec's buffer info (presentation time, flags) and the frame it
 * holds.
 */
class BufferInfo(
    val codecInfo: MediaCodec.BufferInfo,
    val frameInfo: FrameInfo
) {
    /**
     * Size of the frame in pixels and the stream's frame rate, if known.
     */
    data class FrameInfo(
        val width: Int,
        val height: Int,
        val frameRate: Float?
    )
}
