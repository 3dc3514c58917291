/*
 * Video quality levels with height and width; resolveStreamQuality never returns UNKNOWN.
 */
package com.amazon.video.sdk.stream

enum class VideoVariant(val height: Int, val width: Int) : Variant {
    UNKNOWN(Int.MIN_VALUE, Int.MAX_VALUE),
    SD(480, 640),
    QHD(540, 960),
    HD(720, 1280),
    HD_1080(1080, 1920),
    UHD(2160, 3840),
}
