/*
 * Maps the GraphQL OvxVersionEnum, whose schema values are HD and SD, to Kotlin constants, with
 * UNKNOWN__ kept out of the schema list and knownEntries.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.EnumType

enum class OvxVersionEnum(val rawValue: String) {
    HD("HD"),
    SD("SD"),
    UNKNOWN__("UNKNOWN__");

    companion object {
        val type: EnumType = EnumType(
            name = "OvxVersionEnum",
            values = listOf("HD", "SD")
        )

        val knownEntries: List<OvxVersionEnum>
            get() = listOf(HD, SD)

        @Deprecated(message = "Use knownEntries instead", replaceWith = ReplaceWith("this.knownEntries"))
        fun knownValues(): Array<OvxVersionEnum> = knownEntries.toTypedArray()

        /**
         * Exact, case-sensitive match, so "hd" yields UNKNOWN__.
         */
        fun safeValueOf(rawValue: String): OvxVersionEnum = values().firstOrNull {
            it.rawValue == rawValue} ?: UNKNOWN__
    }
}
