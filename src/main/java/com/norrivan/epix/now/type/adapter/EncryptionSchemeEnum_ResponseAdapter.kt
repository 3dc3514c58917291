/*
 * Turns the JSON string of an EncryptionSchemeEnum field into the enum and back; it keeps no
 * state, so every use shares it.
 */
package com.norrivan.epix.now.type.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.norrivan.epix.now.type.EncryptionSchemeEnum

object EncryptionSchemeEnum_ResponseAdapter : Adapter<EncryptionSchemeEnum> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): EncryptionSchemeEnum {
    // The read must yield a string; a null throws at !!.
    val rawValue = reader.nextString()!!
    return EncryptionSchemeEnum.safeValueOf(rawValue)
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: EncryptionSchemeEnum) {
    writer.value(value.rawValue)
  }
}
