/*
 * Moves PackagingSystemEnum between JSON and Kotlin: fromJson resolves the raw string through
 * safeValueOf, toJson writes the constant's rawValue.
 */
package com.norrivan.epix.now.type.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.norrivan.epix.now.type.PackagingSystemEnum

object PackagingSystemEnum_ResponseAdapter : Adapter<PackagingSystemEnum> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): PackagingSystemEnum {
    // The read must produce a non-null string, or !! throws before any constant is chosen.
    val rawValue = reader.nextString()!!
    return PackagingSystemEnum.safeValueOf(rawValue)
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: PackagingSystemEnum) {
    writer.value(value.rawValue)
  }
}
