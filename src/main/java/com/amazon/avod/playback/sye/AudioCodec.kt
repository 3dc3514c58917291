package com.amazon.avod.playback.sye

import com.amazon.avod.media.AudioFormat
import com.amazon.avod.media.AudioStreamType

/**
 * Returns the AudioFormat associated with the specified com.amazon.sye Audio codec.
 *
 * @param codec
 * The Sye Audio codec information
 * @param profile
 * The Sye Audio codec profile
 * @return
 * The associated AudioFormat
 */
fun fromSyeAudioCodec(
    codec: com.amazon.sye.AudioCodec?,
    profile: com.amazon.sye.AudioCodecProfile?
): AudioFormat {
    // A null codec gives DEFAULT here, while toSyeAudioCodec maps a null format to kAAC.
    if (codec == null) {
        return AudioFormat.DEFAULT
    }
    return when (codec) {
        com.amazon.sye.AudioCodec.kAAC -> AudioFormat.STEREO
        com.amazon.sye.AudioCodec.kEC3 ->
            if (com.amazon.sye.AudioCodecProfile.kEC3_Atmos == profile) {
                AudioFormat.AC_3_7_1
            } else
                AudioFormat.AC_3_5_1
        com.amazon.sye.AudioCodec.kUndefined -> AudioFormat.DEFAULT
        else ->
            // If we get a codec we don't recognize, use the
            // default format.
            AudioFormat.DEFAULT
    }
}

/**
 * Returns the Sye Audio Codec associated with the specified AudioFormat.
 *
 * @param format
 * AudioFormat information
 * @return
 * The associated SyeAudio format
 */
fun toSyeAudioCodec(format: AudioFormat?): com.amazon.sye.AudioCodec {
    return when (format) {
        // A null format is treated like any non-AC-3 format and maps to AAC.
        null -> com.amazon.sye.AudioCodec.kAAC
        // Both AC-3 layouts map to kEC3 with no profile, so AC_3_7_1 passed back through
        // fromSyeAudioCodec without a profile becomes AC_3_5_1.
        AudioFormat.AC_3_5_1, AudioFormat.AC_3_7_1 -> com.amazon.sye.AudioCodec.kEC3
        else -> com.amazon.sye.AudioCodec.kAAC
    }
}

/**
 * Returns the AudioStreamType associated with the specified com.amazon.sye Audio codec.
 *
 * @param codec
 * The Sye Audio codec information
 * @param profile
 * The Sye Audio codec profile
 * @return
 * The associated AudioStreamType
 */
fun audioStreamTypeFromSyeAudioCodec(
    codec: com.amazon.sye.AudioCodec?,
    profile: com.amazon.sye.AudioCodecProfile?
): AudioStreamType {
    // A null or unknown codec falls through to DEFAULT.
    return when (codec) {
        com.amazon.sye.AudioCodec.kAAC -> AudioStreamType.AACL
        com.amazon.sye.AudioCodec.kEC3 ->
            if (com.amazon.sye.AudioCodecProfile.kEC3_Atmos == profile) {
                AudioStreamType.ATMOS
            } else
                AudioStreamType.DDP
        else -> AudioStreamType.DEFAULT
    }
}
