/*
 * Maps the GraphQL ImageTypeEnum to Kotlin constants, each holding the exact string the server
 * sends, and gives Apollo the schema enum description.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.EnumType

enum class ImageTypeEnum(val rawValue: String) {
    hero("hero"),
    icon("icon"),
    poster("poster"),
    promo("promo"),
    story_art("story_art"),
    title_treatment("title_treatment"),
    web_promo("web_promo"),
    UNKNOWN__("UNKNOWN__");

    companion object {
        val type: EnumType = EnumType(
            name = "ImageTypeEnum",
            values = listOf("hero", "icon", "poster", "promo", "story_art", "title_treatment", "web_promo")
        )

        val knownEntries: List<ImageTypeEnum>
            get() = listOf(hero, icon, poster, promo, story_art, title_treatment, web_promo)

        @Deprecated(message = "Use knownEntries instead", replaceWith = ReplaceWith("this.knownEntries"))
        fun knownValues(): Array<ImageTypeEnum> = knownEntries.toTypedArray()

        /**
         * Matching is exact and case-sensitive, so any unmatched string, such as "Hero" or
         * "banner", falls back to UNKNOWN__ instead of throwing.
         */
        fun safeValueOf(rawValue: String): ImageTypeEnum = values().firstOrNull {
            it.rawValue == rawValue} ?: UNKNOWN__
    }
}
