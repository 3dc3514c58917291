/*
 * Converts the lowercase wire strings of the GraphQL enum BasicActionTypeEnum into constants, and
 * falls back to UNKNOWN__ for any other string.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.EnumType

enum class BasicActionTypeEnum(
  val rawValue: String,
) {
  add_my_list("add_my_list"),
  remove_my_list("remove_my_list"),
  /**
   * Fallback only, so it is not listed in the schema type or in knownEntries.
   */
  UNKNOWN__("UNKNOWN__"),
  ;

  companion object {
    val type: EnumType = EnumType("BasicActionTypeEnum", listOf("add_my_list", "remove_my_list"))

    val knownEntries: List<BasicActionTypeEnum>
      get() = listOf(add_my_list, remove_my_list)

    @Deprecated(message = "Use knownEntries instead", replaceWith = ReplaceWith("this.knownEntries"))
    fun knownValues(): Array<BasicActionTypeEnum> = knownEntries.toTypedArray()

    // Values this client does not know map to UNKNOWN__
    fun safeValueOf(rawValue: String): BasicActionTypeEnum = entries.firstOrNull {
      // The match is exact and case-sensitive: "add_my_list" gives add_my_list, but "ADD_MY_LIST"
      // gives UNKNOWN__.
      it.rawValue == rawValue
    } ?: UNKNOWN__
  }
}
