/*
 * Reads OvxVersionEnum from its JSON string and writes it back as rawValue; the adapter keeps no
 * state between calls.
 */
package com.norrivan.epix.now.type.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.norrivan.epix.now.type.OvxVersionEnum

object OvxVersionEnum_ResponseAdapter : Adapter<OvxVersionEnum> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): OvxVersionEnum {
    // !! makes a null read throw; the string itself is matched by safeValueOf.
    val rawValue = reader.nextString()!!
    return OvxVersionEnum.safeValueOf(rawValue)
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: OvxVersionEnum) {
    writer.value(value.rawValue)
  }
}
