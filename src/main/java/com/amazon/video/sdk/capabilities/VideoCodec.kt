/*
 * Lists the codecs with the name used to match override strings, and maps such a string back
 * through a first-match search.
 */
package com.amazon.video.sdk.capabilities

/**
 * Video codecs the device can play, as reported by PlayerCapabilities.
 */
enum class VideoCodec(private val prsName: String) {
    H264("H264"),
    H265("H265"),
    AV1("AV1");

    /**
     * For example "av1" gives AV1, and "VP9" gives null.
     */
    companion object {
        /**
         * The codec for a codec-override string of the playback resources service ("H264",
         * "H265", "AV1"), ignoring case; null for any other string.
         */
        fun fromString(value: String): VideoCodec? =
            entries.firstOrNull { it.prsName.equals(value, ignoreCase = true) }
    }
}
