/*
 * Mirrors the GraphQL enum PlayFlowActionTypeEnum as a Kotlin enum keyed by rawValue. The
 * companion pairs a schema descriptor with lookups. safeValueOf maps unknown strings to UNKNOWN__
 * instead of throwing.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.EnumType

enum class PlayFlowActionTypeEnum(
  val rawValue: String
) {
  download(
    rawValue = "download"
  ),
  login(
    rawValue = "login"
  ),
  noop(
    rawValue = "noop"
  ),
  play(
    rawValue = "play"
  ),
  resume(
    rawValue = "resume"
  ),
  start_over(
    rawValue = "start_over"
  ),
  subscribe(
    rawValue = "subscribe"
  ),
  watch_free(
    rawValue = "watch_free"
  ),
  watch_trailer(
    rawValue = "watch_trailer"
  ),
  /**
   * Fallback entry that is not listed in type.values or knownEntries.
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Schema descriptor with the same nine raw strings as knownEntries, which must be kept in step
     * with it.
     */
    val type = EnumType(
      name = "PlayFlowActionTypeEnum",
      values = listOf("download", "login", "noop", "play", "resume", "start_over", "subscribe", "watch_free", "watch_trailer")
    )

    @Deprecated(
      message = "Use knownEntries instead",
      replaceWith = ReplaceWith("this.knownEntries"))
    fun knownValues(): Array<PlayFlowActionTypeEnum> = knownEntries.toTypedArray()

    /**
     * Builds a fresh list of the nine schema entries on each access.
     */
    val knownEntries: List<PlayFlowActionTypeEnum>
      get() = listOf(download,login,noop,play,resume,start_over,subscribe,watch_free,watch_trailer)

    /**
     * Case-sensitive scan of entries, for example "start_over" gives start_over and "START_OVER"
     * gives UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): PlayFlowActionTypeEnum = entries.firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
