/*
 * Converts PlayFlowActionEnum, the enum of the type field that TypedFlowActionSelections selects,
 * between its JSON string and the constant.
 */
package com.norrivan.epix.now.type.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.norrivan.epix.now.type.PlayFlowActionEnum

object PlayFlowActionEnum_ResponseAdapter : Adapter<PlayFlowActionEnum> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): PlayFlowActionEnum {
    // A null read throws at !!; non-null strings are looked up by safeValueOf.
    val rawValue = reader.nextString()!!
    return PlayFlowActionEnum.safeValueOf(rawValue)
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: PlayFlowActionEnum) {
    writer.value(value.rawValue)
  }
}
