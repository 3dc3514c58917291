/*
 * Writes ChangePlanQuery's one required variable, supportedActions, as a JSON array of enum values
 * inside an object the caller has opened.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.norrivan.epix.now.ChangePlanQuery
import com.norrivan.epix.now.type.adapter.SubscriptionActionTypeEnum_ResponseAdapter

object ChangePlanQuery_VariablesAdapter {
  /**
   * Writes the operation variables; optional ones only when set.
   */
  fun serializeVariables(writer: JsonWriter, value: ChangePlanQuery, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
    writer.name("supportedActions")
    // list() encodes each element in order with the enum adapter, and an empty list becomes [].
    SubscriptionActionTypeEnum_ResponseAdapter.list().toJson(writer, customScalarAdapters, value.supportedActions)
  }
}
