/*
 * Converts the raw strings of the GraphQL enum ChangePlanDirectionEnum into DOWNGRADE or UPGRADE,
 * or into UNKNOWN__ for any other string.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.EnumType

enum class ChangePlanDirectionEnum(
  val rawValue: String,
) {
  DOWNGRADE("DOWNGRADE"),
  UPGRADE("UPGRADE"),
  /**
   * Catch-all that is absent from the schema descriptor and from knownEntries.
   */
  UNKNOWN__("UNKNOWN__"),
  ;

  companion object {
    val type: EnumType = EnumType("ChangePlanDirectionEnum", listOf("DOWNGRADE", "UPGRADE"))

    val knownEntries: List<ChangePlanDirectionEnum>
      get() = listOf(DOWNGRADE, UPGRADE)

    @Deprecated(message = "Use knownEntries instead", replaceWith = ReplaceWith("this.knownEntries"))
    fun knownValues(): Array<ChangePlanDirectionEnum> = knownEntries.toTypedArray()

    // Values this client does not know map to UNKNOWN__
    fun safeValueOf(rawValue: String): ChangePlanDirectionEnum = entries.firstOrNull {
      // The match is exact, so "UPGRADE" gives UPGRADE and "Upgrade" gives UNKNOWN__.
      it.rawValue == rawValue
    } ?: UNKNOWN__
  }
}
