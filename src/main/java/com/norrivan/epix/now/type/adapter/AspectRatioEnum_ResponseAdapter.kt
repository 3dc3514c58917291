/*
 * Reads and writes AspectRatioEnum as a JSON string, turning each raw string into a constant and
 * each constant back into its rawValue.
 */
package com.norrivan.epix.now.type.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.norrivan.epix.now.type.AspectRatioEnum

object AspectRatioEnum_ResponseAdapter : Adapter<AspectRatioEnum> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AspectRatioEnum {
    // A null read fails at !!; any non-null string goes to safeValueOf.
    val rawValue = reader.nextString()!!
    return AspectRatioEnum.safeValueOf(rawValue)
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: AspectRatioEnum) {
    writer.value(value.rawValue)
  }
}
