/*
 * Converts ChangePlanDirectionEnum to and from JSON: fromJson reads one string token and looks it
 * up, toJson emits the constant's rawValue.
 */
package com.norrivan.epix.now.type.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.norrivan.epix.now.type.ChangePlanDirectionEnum

object ChangePlanDirectionEnum_ResponseAdapter : Adapter<ChangePlanDirectionEnum> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ChangePlanDirectionEnum {
    // The !! turns a null read into an exception instead of a constant; every other string is
    // resolved by safeValueOf.
    val rawValue = reader.nextString()!!
    return ChangePlanDirectionEnum.safeValueOf(rawValue)
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: ChangePlanDirectionEnum) {
    writer.value(value.rawValue)
  }
}
