/*
 * Maps ImageSizeEnum to its JSON string form: reading hands the raw string to safeValueOf, writing
 * emits rawValue.
 */
package com.norrivan.epix.now.type.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.norrivan.epix.now.type.ImageSizeEnum

object ImageSizeEnum_ResponseAdapter : Adapter<ImageSizeEnum> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ImageSizeEnum {
    // A null read throws at !!, so this adapter expects a string to be present.
    val rawValue = reader.nextString()!!
    return ImageSizeEnum.safeValueOf(rawValue)
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: ImageSizeEnum) {
    writer.value(value.rawValue)
  }
}
