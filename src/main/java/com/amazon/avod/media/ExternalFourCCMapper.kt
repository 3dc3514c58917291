/*
 * Normalizes a codec string, then tries lookups from most to least specific. Audio codecs go
 * through the player's FourCC first, then the full DASH codec, then the part before the first dot.
 * Video codecs skip the full-string step.
 */
package com.amazon.avod.media

import java.util.Locale

/**
 * Maps codec names found outside the player (DASH `codecs` attributes such as "avc1.4d401f",
 * "ec-3" or "mp4a.40.2", and the player's own FourCCs) to stream types. Matching ignores case;
 * a DASH codec is matched on its sample entry (the part before the first dot) and, for AAC, on
 * its object type.
 */
object ExternalFourCCMapper {
    /**
     * The AAC keys include the object type because the part before the dot ("mp4a") is the same
     * for every AAC variant.
     */
    private val AUDIO_CODECS: Map<String, AudioStreamType> = mapOf(
        "ec-3" to AudioStreamType.DDP,
        "eac3" to AudioStreamType.DDP,
        "mp4a.40.2" to AudioStreamType.AACL,
        "mp4a.40.5" to AudioStreamType.AACH,
        "mp4a.40.29" to AudioStreamType.AACHV2,
    )

    private val VIDEO_CODECS: Map<String, VideoStreamType> = mapOf(
        "avc1" to VideoStreamType.H264,
        "avc3" to VideoStreamType.H264,
        "hvc1" to VideoStreamType.H265,
        "hev1" to VideoStreamType.H265,
        "av01" to VideoStreamType.AV01,
    )

    /**
     * @return the audio stream type of the codec, or null if it is no known audio codec
     */
    fun mapAudioCodecToStreamType(codec: String): AudioStreamType? {
        // " MP4A.40.2" becomes "mp4a.40.2", so the lookups below see lowercase keys.
        val normalized = codec.trim().lowercase(Locale.US)
        // A player FourCC wins first: "ec-3" returns DDP here.
        AudioStreamType.fromFourCC(normalized)?.let { return it }
        // A full DASH codec match comes next: "mp4a.40.5" returns AACH.
        AUDIO_CODECS[normalized]?.let { return it }
        // An unlisted AAC type such as "mp4a.40.34" falls back to "mp4a", which is not a key, so
        // the result is null.
        return AUDIO_CODECS[normalized.substringBefore('.')]
    }

    /**
     * @return the video stream type of the codec, or null if it is no known video codec
     */
    fun mapVideoCodecToStreamType(codec: String): VideoStreamType? {
        val normalized = codec.trim().lowercase(Locale.US)
        VideoStreamType.fromFourCC(normalized)?.let { return it }
        // "avc1.4d401f" is reduced to "avc1" and maps to H264.
        return VIDEO_CODECS[normalized.substringBefore('.')]
    }
}
