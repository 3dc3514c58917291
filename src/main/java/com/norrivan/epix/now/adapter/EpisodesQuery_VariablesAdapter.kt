/*
 * Writes EpisodesQuery's only variable, the required seasonId string, as a name followed by its
 * value inside an object the caller opens.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonWriter
import com.norrivan.epix.now.EpisodesQuery

object EpisodesQuery_VariablesAdapter {
  /**
   * Writes the operation variables; optional ones only when set.
   */
  fun serializeVariables(writer: JsonWriter, value: EpisodesQuery, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
    // Always written, since seasonId is required.
    writer.name("seasonId")
    StringAdapter.toJson(writer, customScalarAdapters, value.seasonId)
  }
}
