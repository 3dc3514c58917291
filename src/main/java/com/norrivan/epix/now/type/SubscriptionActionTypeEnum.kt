/*
 * Maps the GraphQL enum SubscriptionActionTypeEnum to Kotlin constants, each of which carries its
 * schema name as rawValue. UNKNOWN__ catches raw values the client does not list. The schema
 * EnumType and knownEntries both cover only the nine named values and leave UNKNOWN__ out.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.EnumType

enum class SubscriptionActionTypeEnum(val rawValue: String) {
  cancel_plan_change("cancel_plan_change"),
  cancel_subscription("cancel_subscription"),
  change_plan("change_plan"),
  choose_plan("choose_plan"),
  close_preview("close_preview"),
  reactivate_subscription("reactivate_subscription"),
  subscribe("subscribe"),
  update_card("update_card"),
  update_provider("update_provider"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType("SubscriptionActionTypeEnum", listOf(
      "cancel_plan_change",
      "cancel_subscription",
      "change_plan",
      "choose_plan",
      "close_preview",
      "reactivate_subscription",
      "subscribe",
      "update_card",
      "update_provider"
    ))

    @Deprecated(
      message = "Use knownEntries instead",
      replaceWith = ReplaceWith(
        expression = "this.knownEntries"
      )
    )
    fun knownValues(): Array<SubscriptionActionTypeEnum> = knownEntries.toTypedArray()

    /**
     * The getter builds a new list on every read, in the same order as the schema list.
     */
    val knownEntries: List<SubscriptionActionTypeEnum>
      get() = listOf(cancel_plan_change,
        cancel_subscription, change_plan, choose_plan, close_preview, reactivate_subscription,
        subscribe, update_card, update_provider)

    /**
     * Searches entries for an exactly equal rawValue, so case matters. For example, "subscribe"
     * gives subscribe, while "Subscribe" or any unlisted string gives UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): SubscriptionActionTypeEnum = entries.find { it.rawValue ==
        rawValue } ?: UNKNOWN__
  }
}
