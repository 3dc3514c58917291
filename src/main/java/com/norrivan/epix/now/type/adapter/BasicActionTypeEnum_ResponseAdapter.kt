/*
 * Bridges BasicActionTypeEnum and its JSON string, so parsing and writing both go through the
 * enum's rawValue.
 */
package com.norrivan.epix.now.type.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.norrivan.epix.now.type.BasicActionTypeEnum

object BasicActionTypeEnum_ResponseAdapter : Adapter<BasicActionTypeEnum> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): BasicActionTypeEnum {
    val rawValue = reader.nextString()!!
    return BasicActionTypeEnum.safeValueOf(rawValue)
  }

  /**
   * Writes rawValue rather than the constant's name, so reading the output back through fromJson
   * hands the same string to safeValueOf.
   */
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: BasicActionTypeEnum) {
    writer.value(value.rawValue)
  }
}
