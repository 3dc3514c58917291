package com.amazon.video.sdk.stream

/**
 * Known Audio Codec
 * @property fourCC The four-character code of the audio codec.
 * @property tech The technology of the audio codec.
 *
 * The following codecs are supported:
 * * **ATMOS**: Atmos codec.
 * * **DDP**: DDP codec.
 * * **AACH**: AAC-HE codec.
 * * **AACL**: AAC-LC codec.
 * * **AACHV2**: AAC-HE v2 codec.
 */
public enum class AudioCodec(public val fourCC: String, public val tech: AudioTech) {
    /**
     * Atmos Codec.
     */
    ATMOS("ATMO", AudioTech.SPATIAL),

    /**
     * DDP Codec.
     */
    DDP("EC-3", AudioTech.SURROUND),

    /**
     * AAC-LC Codec.
     */
    AACL("AACL", AudioTech.STEREO),

    /**
     * AAC-HE Codec.
     */
    AACH("AACH", AudioTech.STEREO),

    /**
     * AAC-HE v2 Codec.
     */
    AACHV2("ACH2", AudioTech.STEREO),
    ;

    /**
     * Lookup ignores case, so "ec-3" resolves to DDP, and an unknown code yields null rather than
     * throwing. Each fourCC must stay unique, because find returns the first declared entry that
     * matches.
     */
    public companion object {
        /**
         * Given a fourCC code, return the [AudioCodec] it represents.
         * @param fourCC the fourCC code to lookup.
         * @return the [AudioCodec] represented by [fourCC], or null if fourCC is unknown.
         */
        public fun fromFourCC(fourCC: String): AudioCodec? = values().find { it.fourCC.equals(fourCC, ignoreCase = true) }
    }
}
