package com.amazon.avod.media.playback.mpb

import java.nio.ByteBuffer

/**
 * Represents audio data
 */
data class AudioSample(
        /**
         * Buffer of bytes for audio data
         */
        val data: ByteBuffer,
        /**
         * Size of audio buffer
         */
        val size: Long,
        /**
         * Presentation time for audio sample
         */
        val pts: Timestamp,
        /**
         * Sum of presentation durations for all the returned audio samples
         */
        val duration: Timestamp,
        /**
         * Whether or not audio sample is encrypted
         */
        val isEncrypted: Boolean,
        /**
         * Information related to encrypted sample
         */
        val encryptionInfo: EncryptionInfo
)
