/*
 * Converts SubscriptionActionTypeEnum between JSON and the enum: the string token read from the
 * response goes to safeValueOf, and a constant is written as its rawValue.
 */
package com.norrivan.epix.now.type.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.norrivan.epix.now.type.SubscriptionActionTypeEnum

object SubscriptionActionTypeEnum_ResponseAdapter : Adapter<SubscriptionActionTypeEnum> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): SubscriptionActionTypeEnum {
    // !! rejects a null read with an exception rather than passing it on.
    val rawValue = reader.nextString()!!
    return SubscriptionActionTypeEnum.safeValueOf(rawValue)
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: SubscriptionActionTypeEnum) {
    writer.value(value.rawValue)
  }
}
