/*
 * Writes EpisodeQuery's only variable, the required episodeId string, as a name followed by its
 * value inside an object the caller opens.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonWriter
import com.norrivan.epix.now.EpisodeQuery

object EpisodeQuery_VariablesAdapter {
  /**
   * Writes the operation variables; optional ones only when set.
   */
  fun serializeVariables(writer: JsonWriter, value: EpisodeQuery, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
    // Always written, since episodeId is required.
    writer.name("episodeId")
    StringAdapter.toJson(writer, customScalarAdapters, value.episodeId)
  }
}
