/*
 * Maps the GraphQL PackagingSystemEnum values DASH and HLS to Kotlin constants; UNKNOWN__ stands
 * for any value the server sends outside that set.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.EnumType

enum class PackagingSystemEnum(val rawValue: String) {
    DASH("DASH"),
    HLS("HLS"),
    UNKNOWN__("UNKNOWN__");

    companion object {
        val type: EnumType = EnumType(
            name = "PackagingSystemEnum",
            values = listOf("DASH", "HLS")
        )

        /**
         * Built anew on each read and leaves out UNKNOWN__, so knownValues returns a two-element
         * array.
         */
        val knownEntries: List<PackagingSystemEnum>
            get() = listOf(DASH, HLS)

        @Deprecated(message = "Use knownEntries instead", replaceWith = ReplaceWith("this.knownEntries"))
        fun knownValues(): Array<PackagingSystemEnum> = knownEntries.toTypedArray()

        fun safeValueOf(rawValue: String): PackagingSystemEnum = values().firstOrNull {
            it.rawValue == rawValue} ?: UNKNOWN__
    }
}
