/*
 * Enumerates audio codec types, each carrying a codecType string identical to its constant name.
 */
package com.amazon.avod.media.playback.mpb

/**
 * Enumeration of the various audio codec types
 */
enum class AudioCodecType(val codecType: String) {
    /**
     * Because every string equals the constant name, valueOf(codecType) returns the same constant.
     */
    AUDIO_CODEC_AAC("AUDIO_CODEC_AAC"),
    AUDIO_CODEC_AACLC("AUDIO_CODEC_AACLC"),
    AUDIO_CODEC_AACH("AUDIO_CODEC_AACH"),
    AUDIO_CODEC_AACHX("AUDIO_CODEC_AACHX"),
    AUDIO_CODEC_AC3("AUDIO_CODEC_AC3"),
    AUDIO_CODEC_EAC3("AUDIO_CODEC_EAC3"),
    AUDIO_CODEC_PCM("AUDIO_CODEC_PCM"),
    AUDIO_CODEC_AACHV2("AUDIO_CODEC_AACHV2"),
    AUDIO_CODEC_OPUS("AUDIO_CODEC_OPUS"),
    AUDIO_CODEC_VORBIS("AUDIO_CODEC_VORBIS"),
    AUDIO_CODEC_MP3("AUDIO_CODEC_MP3"),
    AUDIO_CODEC_FLAC("AUDIO_CODEC_FLAC")
}
