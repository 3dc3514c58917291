/*
 * Enumerates the video codec identifiers, each constant carrying a codecType string equal to its
 * own name, so VIDEO_CODEC_HEVC.codecType is "VIDEO_CODEC_HEVC".
 */
package com.amazon.avod.media.playback.mpb

/**
 * Renaming a constant without its string would make codecType and name differ.
 */
enum class VideoCodecType(val codecType: String) {
    VIDEO_CODEC_AVC("VIDEO_CODEC_AVC"),
    VIDEO_CODEC_HEVC("VIDEO_CODEC_HEVC"),
    VIDEO_CODEC_VVC("VIDEO_CODEC_VVC"),
    VIDEO_CODEC_AV1("VIDEO_CODEC_AV1"),
    VIDEO_CODEC_AV2("VIDEO_CODEC_AV2"),
    VIDEO_CODEC_VP8("VIDEO_CODEC_VP8"),
    VIDEO_CODEC_VP9("VIDEO_CODEC_VP9"),
    /**
     * The six VIDEO_CODEC_DVHE entries share one prefix but are separate values.
     */
    VIDEO_CODEC_DVHE("VIDEO_CODEC_DVHE"),
    VIDEO_CODEC_DVHE_DTR("VIDEO_CODEC_DVHE_DTR"),
    VIDEO_CODEC_DVHE_STN("VIDEO_CODEC_DVHE_STN"),
    VIDEO_CODEC_DVHE_DTB("VIDEO_CODEC_DVHE_DTB"),
    VIDEO_CODEC_DVHE_ST("VIDEO_CODEC_DVHE_ST"),
    VIDEO_CODEC_DVHE_SE("VIDEO_CODEC_DVHE_SE"),
    VIDEO_CODEC_DVAV("VIDEO_CODEC_DVAV"),
    VIDEO_CODEC_DVA1("VIDEO_CODEC_DVA1"),
    VIDEO_CODEC_DAV1("VIDEO_CODEC_DAV1"),
    VIDEO_CODEC_DVH1("VIDEO_CODEC_DVH1"),
    VIDEO_CODEC_DVC1("VIDEO_CODEC_DVC1"),
    VIDEO_CODEC_DVI1("VIDEO_CODEC_DVI1"),
}
