package com.amazon.video.sdk.stream

enum class VideoVariant(val height: Int, val width: Int) : Variant {
    /**
     * resolveStreamQuality never produces UNKNOWN, because unrecognised bands map to SD.
     */
    UNKNOWN(Int.MIN_VALUE, Int.MAX_VALUE),
    SD(640, 480),
    QHD(960, 540),
    HD(1280, 720),
    HD_1080(1920, 1080),
    UHD(3840, 2160),
}
