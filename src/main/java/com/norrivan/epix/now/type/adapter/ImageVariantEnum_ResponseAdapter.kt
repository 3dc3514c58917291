/*
 * Converts ImageVariantEnum to and from JSON strings using the enum's rawValue and safeValueOf.
 */
package com.norrivan.epix.now.type.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.norrivan.epix.now.type.ImageVariantEnum

object ImageVariantEnum_ResponseAdapter : Adapter<ImageVariantEnum> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ImageVariantEnum {
    val rawValue = reader.nextString()!!
    // "blur" gives blur and "default" gives default_; any other string gives UNKNOWN__, which
    // toJson then writes as "UNKNOWN__", not the string read.
    return ImageVariantEnum.safeValueOf(rawValue)
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: ImageVariantEnum) {
    writer.value(value.rawValue)
  }
}
