/*
 * Reads a PlayFlowActionTypeEnum from a JSON string through safeValueOf and writes one back as its
 * rawValue string.
 */
package com.norrivan.epix.now.type.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.norrivan.epix.now.type.PlayFlowActionTypeEnum

object PlayFlowActionTypeEnum_ResponseAdapter : Adapter<PlayFlowActionTypeEnum> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): PlayFlowActionTypeEnum {
    val rawValue = reader.nextString()!!
    return PlayFlowActionTypeEnum.safeValueOf(rawValue)
  }

  /**
   * Emitting rawValue keeps the output readable by fromJson, which passes raw strings, not
   * constant names, to safeValueOf.
   */
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: PlayFlowActionTypeEnum) {
    writer.value(value.rawValue)
  }
}
