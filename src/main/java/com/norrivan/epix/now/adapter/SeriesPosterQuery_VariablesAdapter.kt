/*
 * Writes SeriesPosterQuery's only variable, the required id string, as a name followed by its
 * value inside an object the caller opens.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonWriter
import com.norrivan.epix.now.SeriesPosterQuery

object SeriesPosterQuery_VariablesAdapter {
  /**
   * Writes the operation variables; optional ones only when set.
   */
  fun serializeVariables(writer: JsonWriter, value: SeriesPosterQuery, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
    // Always written, since id is required.
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)
  }
}
