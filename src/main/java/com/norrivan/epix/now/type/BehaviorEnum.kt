/*
 * Converts the raw strings of the GraphQL enum BehaviorEnum into constants. The companion exposes
 * the schema descriptor, the three known values and a lookup that does not throw.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.EnumType

enum class BehaviorEnum(
  val rawValue: String,
) {
  AUTO_PLAY("AUTO_PLAY"),
  DEFAULT("DEFAULT"),
  SKIP_RESUME_WATCHING_NOTICE("SKIP_RESUME_WATCHING_NOTICE"),
  /**
   * Catch-all that is kept out of the schema value list and out of knownEntries.
   */
  UNKNOWN__("UNKNOWN__"),
  ;

  companion object {
    val type: EnumType = EnumType("BehaviorEnum", listOf("AUTO_PLAY", "DEFAULT", "SKIP_RESUME_WATCHING_NOTICE"))

    /**
     * Returns a new list on each read, in the same order as the schema value list.
     */
    val knownEntries: List<BehaviorEnum>
      get() = listOf(AUTO_PLAY, DEFAULT, SKIP_RESUME_WATCHING_NOTICE)

    @Deprecated(message = "Use knownEntries instead", replaceWith = ReplaceWith("this.knownEntries"))
    fun knownValues(): Array<BehaviorEnum> = knownEntries.toTypedArray()

    // Values this client does not know map to UNKNOWN__
    fun safeValueOf(rawValue: String): BehaviorEnum = entries.firstOrNull {
      // The match is exact, so "DEFAULT" gives DEFAULT while "default" gives UNKNOWN__.
      it.rawValue == rawValue
    } ?: UNKNOWN__
  }
}
