/*
 * Maps the schema's image variant strings to Kotlin constants, with UNKNOWN__ for any string the
 * schema list lacks.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.EnumType

/**
 * Image variant of the schema: the plain image ("default", a Kotlin keyword, hence default_) or
 * its blurred copy.
 */
enum class ImageVariantEnum(val rawValue: String) {
    blur("blur"),
    default_("default"),
    UNKNOWN__("UNKNOWN__");

    companion object {
        val type: EnumType = EnumType(
            name = "ImageVariantEnum",
            values = listOf("blur", "default")
        )

        val knownEntries: List<ImageVariantEnum>
            get() = listOf(blur, default_)

        /**
         * Compares exactly against every entry, so "Blur" or "sharp" gives UNKNOWN__, while
         * "default" gives default_.
         */
        fun safeValueOf(rawValue: String): ImageVariantEnum = entries.firstOrNull {
            it.rawValue == rawValue } ?: UNKNOWN__
    }
}
