/*
 * Ties each audio codec to its FourCC and looks a codec up by that code, ignoring case.
 */
package com.amazon.avod.media

/**
 * Audio stream codecs by their FourCC. Streams are ranked by the declaration order (see
 * StreamTypeComparator), from the most to the least capable.
 */
enum class AudioStreamType(val fourCC: String) {
    ATMOS("ATMO"),
    DDP("EC-3"),
    AACL("AACL"),
    AACH("AACH"),
    AACHV2("ACH2");

    companion object {
        /** The stream type every device can play. */
        val DEFAULT: AudioStreamType = AACL

        /**
         * @return the stream type with the given FourCC (ignoring case), or null if unknown
         */
        fun fromFourCC(fourCC: String?): AudioStreamType? =
            fourCC?.let { code -> values().find { it.fourCC.equals(code, ignoreCase = true) } }
    }
}
