/*
 * Parses a JSON string into BehaviorEnum through safeValueOf and writes a constant back as its
 * rawValue.
 */
package com.norrivan.epix.now.type.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.norrivan.epix.now.type.BehaviorEnum

object BehaviorEnum_ResponseAdapter : Adapter<BehaviorEnum> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): BehaviorEnum {
    // nextString is forced non-null with !!, so a null in the response throws here.
    val rawValue = reader.nextString()!!
    return BehaviorEnum.safeValueOf(rawValue)
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: BehaviorEnum) {
    writer.value(value.rawValue)
  }
}
