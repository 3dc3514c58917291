/*
 * Turns the raw strings of the GraphQL enum AspectRatioEnum into Kotlin constants. rawValue holds
 * the exact wire string. The companion exposes the schema descriptor, the known constants and a
 * lookup that does not throw.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.EnumType

enum class AspectRatioEnum(
  val rawValue: String,
) {
  AR_16_5("AR_16_5"),
  AR_16_6("AR_16_6"),
  AR_16_9("AR_16_9"),
  AR_2_3("AR_2_3"),
  AR_3_4("AR_3_4"),
  AR_4_3("AR_4_3"),
  AR_4_4("AR_4_4"),
  AR_9_16("AR_9_16"),
  AR_9_19("AR_9_19"),
  /**
   * Client-only fallback that is absent from the schema descriptor's value list and from
   * knownEntries.
   */
  UNKNOWN__("UNKNOWN__"),
  ;

  companion object {
    val type: EnumType = EnumType("AspectRatioEnum",
        listOf("AR_16_5", "AR_16_6", "AR_16_9", "AR_2_3", "AR_3_4", "AR_4_3", "AR_4_4", "AR_9_16", "AR_9_19"))

    /**
     * Builds a new list on every read and leaves out UNKNOWN__.
     */
    val knownEntries: List<AspectRatioEnum>
      get() = listOf(AR_16_5, AR_16_6, AR_16_9, AR_2_3, AR_3_4, AR_4_3, AR_4_4, AR_9_16, AR_9_19)

    @Deprecated(message = "Use knownEntries instead", replaceWith = ReplaceWith("this.knownEntries"))
    fun knownValues(): Array<AspectRatioEnum> = knownEntries.toTypedArray()

    // Values this client does not know map to UNKNOWN__
    fun safeValueOf(rawValue: String): AspectRatioEnum = entries.firstOrNull {
      // Compares against every entry, UNKNOWN__ included, so "AR_4_3" gives AR_4_3 while "4:3" or
      // "ar_4_3" gives UNKNOWN__.
      it.rawValue == rawValue
    } ?: UNKNOWN__
  }
}
