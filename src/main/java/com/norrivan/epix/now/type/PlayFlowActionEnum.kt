/*
 * Mirrors the GraphQL enum PlayFlowActionEnum as a Kotlin enum whose entries carry their exact
 * wire string in rawValue. The companion pairs a schema descriptor with lookup helpers.
 * safeValueOf turns an incoming string into an entry and falls back to UNKNOWN__ rather than
 * throwing, as valueOf would.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.EnumType

enum class PlayFlowActionEnum(
  val rawValue: String
) {
  browse(
    rawValue = "browse"
  ),
  confirm_provider(
    rawValue = "confirm_provider"
  ),
  continue_play(
    rawValue = "continue_play"
  ),
  download_content(
    rawValue = "download_content"
  ),
  log_in(
    rawValue = "log_in"
  ),
  noop(
    rawValue = "noop"
  ),
  open_details(
    rawValue = "open_details"
  ),
  open_url(
    rawValue = "open_url"
  ),
  play_content(
    rawValue = "play_content"
  ),
  preview_content(
    rawValue = "preview_content"
  ),
  show_notice(
    rawValue = "show_notice"
  ),
  show_resume_notice(
    rawValue = "show_resume_notice"
  ),
  start_billing(
    rawValue = "start_billing"
  ),
  unlinked_provider(
    rawValue = "unlinked_provider"
  ),
  /**
   * Catch-all entry for unrecognised strings; it is kept out of type.values and knownEntries.
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Schema descriptor listing the same fourteen raw strings as knownEntries, so adding a value
     * means editing both lists.
     */
    val type = EnumType(
      name = "PlayFlowActionEnum",
      values = listOf("browse", "confirm_provider", "continue_play", "download_content", "log_in", "noop", "open_details", "open_url", "play_content", "preview_content", "show_notice", "show_resume_notice", "start_billing", "unlinked_provider")
    )

    @Deprecated(
      message = "Use knownEntries instead",
      replaceWith = ReplaceWith("this.knownEntries"))
    /**
     * Copies knownEntries into an array, so it never contains UNKNOWN__.
     */
    fun knownValues(): Array<PlayFlowActionEnum> = knownEntries.toTypedArray()

    /**
     * The getter builds a new list on each access, holding all fourteen schema entries in
     * declaration order.
     */
    val knownEntries: List<PlayFlowActionEnum>
      get() = listOf(browse,confirm_provider,continue_play,download_content,log_in,noop,open_details,open_url,play_content,preview_content,show_notice,show_resume_notice,start_billing,unlinked_provider)

    /**
     * Linear scan over all entries with a case-sensitive match: "browse" yields browse, while
     * "Browse" or an empty string yields UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): PlayFlowActionEnum = entries.firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
