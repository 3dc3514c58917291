/*
 * Writes PlayQuery's variables in a fixed order: the required id, then context and behavior only
 * when present, then the required supportedActions list, encoded element by element with the enum
 * adapter.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Optional
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.present
import com.norrivan.epix.now.PlayQuery
import com.norrivan.epix.now.type.adapter.BehaviorEnum_ResponseAdapter
import com.norrivan.epix.now.type.adapter.PlayFlowActionEnum_ResponseAdapter

object PlayQuery_VariablesAdapter {
  /**
   * Writes the operation variables; optional ones only when set.
   */
  fun serializeVariables(writer: JsonWriter, value: PlayQuery, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)
    // If context is Absent, the key is omitted; Present(null) writes an explicit null, since
    // nullable() lets the inner value be null.
    if (value.context is Optional.Present) {
      writer.name("context")
      StringAdapter.nullable().present().toJson(writer, customScalarAdapters, value.context)
    }
    // Same rule as context; for example, with context absent and behavior present, the keys
    // written are id, behavior, supportedActions.
    if (value.behavior is Optional.Present) {
      writer.name("behavior")
      BehaviorEnum_ResponseAdapter.nullable().present().toJson(writer, customScalarAdapters, value.behavior)
    }
    // Always written, even when the list is empty, in which case it is sent as [].
    writer.name("supportedActions")
    PlayFlowActionEnum_ResponseAdapter.list().toJson(writer, customScalarAdapters, value.supportedActions)
  }
}
