/*
 * Writes SubscriptionOfferQuery's variables: the required aspectRatio through its enum adapter,
 * then extraOffer only when it is Optional.Present.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Optional
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.present
import com.norrivan.epix.now.SubscriptionOfferQuery
import com.norrivan.epix.now.type.adapter.AspectRatioEnum_ResponseAdapter

object SubscriptionOfferQuery_VariablesAdapter {
  /**
   * Writes the operation variables; optional ones only when set.
   */
  fun serializeVariables(writer: JsonWriter, value: SubscriptionOfferQuery, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
    writer.name("aspectRatio")
    // Always written, since aspectRatio is required.
    AspectRatioEnum_ResponseAdapter.toJson(writer, customScalarAdapters, value.aspectRatio)
    // If extraOffer is Absent, it is omitted; Present(null) writes "extraOffer": null, because
    // nullable() accepts a null inner value.
    if (value.extraOffer is Optional.Present) {
      writer.name("extraOffer")
      // present() unwraps the Optional before the string adapter writes the value.
      StringAdapter.nullable().present().toJson(writer, customScalarAdapters, value.extraOffer)
    }
  }
}
