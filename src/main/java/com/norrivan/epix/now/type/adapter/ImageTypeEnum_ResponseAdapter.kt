/*
 * Reads ImageTypeEnum from a JSON string and writes it back as the same rawValue the lookup
 * receives.
 */
package com.norrivan.epix.now.type.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.norrivan.epix.now.type.ImageTypeEnum

object ImageTypeEnum_ResponseAdapter : Adapter<ImageTypeEnum> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ImageTypeEnum {
    // Only a non-null string gets past !!; safeValueOf decides which constant it becomes.
    val rawValue = reader.nextString()!!
    return ImageTypeEnum.safeValueOf(rawValue)
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: ImageTypeEnum) {
    writer.value(value.rawValue)
  }
}
