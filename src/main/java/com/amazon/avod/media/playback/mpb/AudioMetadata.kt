package com.amazon.avod.media.playback.mpb

/**
 * Information about audio content
 */
data class AudioMetadata(
        /**
         * Audio codec for content
         */
        val codecType: AudioCodecType,
        /**
         * Audio samples per second in Hz
         */
        val sampleRate: Int,
        /**
         * Number of audio channels
         */
        val numChannels: Int
)
