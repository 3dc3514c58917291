/*
 * Writes UserStatusQuery's only variable, playlistIds, and only when it is Optional.Present;
 * otherwise nothing is written at all.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Optional
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.present
import com.norrivan.epix.now.UserStatusQuery

object UserStatusQuery_VariablesAdapter {
  /**
   * Writes the operation variables; optional ones only when set.
   */
  fun serializeVariables(writer: JsonWriter, value: UserStatusQuery, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
    if (value.playlistIds is Optional.Present) {
      writer.name("playlistIds")
      // There is no nullable() here, so a present value must be a non-null list; an empty list is
      // written as [].
      StringAdapter.list().present().toJson(writer, customScalarAdapters, value.playlistIds)
    }
  }
}
