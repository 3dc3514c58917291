/*
 * Maps the GraphQL enum ExtraBasicActionTypeEnum to Kotlin values. safeValueOf resolves a raw
 * string to the entry with the same rawValue, and falls back to UNKNOWN__ for strings outside the
 * schema's three values.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.EnumType

/**
 * Possible types of ExtraBasicActions
 *
 */
enum class ExtraBasicActionTypeEnum(val rawValue: String) {
  share("share"),
  restore_to_cw("restore_to_cw"),
  remove_from_cw("remove_from_cw"),
  /**
   * UNKNOWN__ is left out of type and knownEntries, and safeValueOf returns it for any unmatched
   * string.
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType("ExtraBasicActionTypeEnum",
        listOf("share", "restore_to_cw", "remove_from_cw"))

    val knownEntries: List<ExtraBasicActionTypeEnum>
      get() = listOf(
          share,
          restore_to_cw,
          remove_from_cw
      )

    @Deprecated(message = "Use knownEntries instead", replaceWith =
    ReplaceWith("this.knownEntries"))
    fun knownValues(): Array<ExtraBasicActionTypeEnum> = knownEntries.toTypedArray()

    /**
     * Create an enum value from [rawValue] or [UNKNOWN__] if the key is not supported.
     */
    fun safeValueOf(rawValue: String): ExtraBasicActionTypeEnum = entries
        .firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
