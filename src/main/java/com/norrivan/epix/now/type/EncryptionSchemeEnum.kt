/*
 * Maps the GraphQL enum EncryptionSchemeEnum onto a Kotlin enum and keeps each constant's server
 * spelling in rawValue. Strings are parsed through safeValueOf, which returns UNKNOWN__ for
 * unrecognized input instead of throwing.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.EnumType

enum class EncryptionSchemeEnum(
  val rawValue: String,
) {
  AES_128("AES_128"),
  CBCS("CBCS"),
  CENC("CENC"),
  NONE("NONE"),
  SAMPLE_AES("SAMPLE_AES"),
  /**
   * This enum type was added or renamed in the backend. You need to upgrade to use it.
   */
  UNKNOWN__("UNKNOWN__"),
  ;

  companion object {
    /**
     * Lists only the five values defined by the server; UNKNOWN__ exists only on the client and is
     * left out.
     */
    val type: EnumType = EnumType(
        name = "EncryptionSchemeEnum",
        values = listOf(
            "AES_128",
            "CBCS",
            "CENC",
            "NONE",
            "SAMPLE_AES"
        )
    )


    @Deprecated(message = "Use knownEntries instead", replaceWith = ReplaceWith("this.knownEntries"))
    fun knownValues(): Array<EncryptionSchemeEnum> = knownEntries.toTypedArray()

    /**
     * Builds a new list on every access, in schema order, and never includes UNKNOWN__.
     */
    val knownEntries: List<EncryptionSchemeEnum>
      get() = listOf(
          AES_128,
          CBCS,
          CENC,
          NONE,
          SAMPLE_AES
      )

    /**
     * Matching is a linear, case-sensitive comparison: "CENC" gives CENC, but "cenc" gives
     * UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): EncryptionSchemeEnum = entries.firstOrNull { it.rawValue ==
        rawValue } ?: UNKNOWN__
  }
}
