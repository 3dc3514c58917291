/*
 * Converts AccountInfoRequiredUserActionTypeEnum values between their JSON string form and the
 * enum; the object holds no state, so one instance serves every response.
 */
package com.norrivan.epix.now.type.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.norrivan.epix.now.type.AccountInfoRequiredUserActionTypeEnum

object AccountInfoRequiredUserActionTypeEnum_ResponseAdapter : Adapter<AccountInfoRequiredUserActionTypeEnum> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AccountInfoRequiredUserActionTypeEnum {
    // The value must be a string; !! makes a null read throw before the lookup, and matching is
    // left to safeValueOf.
    val rawValue = reader.nextString()!!
    return AccountInfoRequiredUserActionTypeEnum.safeValueOf(rawValue)
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: AccountInfoRequiredUserActionTypeEnum) {
    writer.value(value.rawValue)
  }
}
