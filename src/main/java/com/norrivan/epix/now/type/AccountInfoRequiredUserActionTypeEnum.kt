package com.norrivan.epix.now.type

import com.apollographql.apollo.api.EnumType

/**
 * Possible actions which shall fulfil user
 *
 */
enum class AccountInfoRequiredUserActionTypeEnum(val rawValue: String) {
  verify_email("verify_email"),
  /**
   * Fallback for raw values this client doesn't recognise; kept out of type and knownEntries.
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType("AccountInfoRequiredUserActionTypeEnum",
        listOf("verify_email"))

    /**
     * The getter builds a fresh list on every read.
     */
    val knownEntries: List<AccountInfoRequiredUserActionTypeEnum>
      get() = listOf(
          verify_email
      )

    @Deprecated(message = "Use knownEntries instead", replaceWith =
    ReplaceWith("this.knownEntries"))
    fun knownValues(): Array<AccountInfoRequiredUserActionTypeEnum> = knownEntries.toTypedArray()

    /**
     * Create an enum value from [rawValue] or [UNKNOWN__] if the key is not supported.
     */
    fun safeValueOf(rawValue: String): AccountInfoRequiredUserActionTypeEnum = entries
        .firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
