/*
 * Maps asset kinds to their string values; fromString turns a raw string back into a constant.
 */
package com.norrivan.domain.model

enum class OVXAssetType(val value: String) {
    UNKNOWN("unknown"),
    POSTER("poster"),
    VIDEO("video"),
    PACKAGE("package"),
    TEXT_STREAM("textstream"),
    TEXT_STREAM_VTT("textstreamvtt");

    companion object {
        // Unmatched values fall back to UNKNOWN
        fun fromString(type: String) : OVXAssetType {
            // Matching is exact and case-sensitive, so "Poster" gives UNKNOWN.
            val item = entries.find { it.value == type }
            return item ?: UNKNOWN

        }
    }
}
