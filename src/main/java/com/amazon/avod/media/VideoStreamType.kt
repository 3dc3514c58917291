/*
 * Lists the video codecs by FourCC and maps a code string back to a constant, matching
 * case-insensitively, with null for a null or unknown code.
 */
package com.amazon.avod.media

/**
 * Video stream codecs by their FourCC.
 */
enum class VideoStreamType(val fourCC: String) {
    H264("H264"),
    H265("H265"),
    AV01("AV01");

    companion object {
        /**
         * @return the stream type with the given FourCC (ignoring case), or null if unknown
         */
        fun fromFourCC(fourCC: String?): VideoStreamType? =
            fourCC?.let { code -> values().find { it.fourCC.equals(code, ignoreCase = true) } }
    }
}
