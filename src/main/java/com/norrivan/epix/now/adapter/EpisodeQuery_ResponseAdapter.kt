/*
 * Converts the JSON of the episode query response to EpisodeQuery objects and back. Data holds an
 * optional episode, and Episode holds one required integer, movieId. Data reads keys directly, so
 * the caller must already be inside the response object, while obj() enters and leaves the episode
 * object.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.IntAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.EpisodeQuery

object EpisodeQuery_ResponseAdapter {

      object Data : Adapter<EpisodeQuery.Data> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): EpisodeQuery.Data {
            var _episode: EpisodeQuery.Episode? = null
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // A JSON null or an absent episode key both leave a null episode, with no error.
          0 -> _episode =
              Episode.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      return EpisodeQuery.Data(_episode)
    }
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: EpisodeQuery.Data
    ) {
            writer.name("episode")
              Episode.obj().nullable().toJson(writer, customScalarAdapters, value.episode)

    }

        val RESPONSE_NAMES: List<String> = listOf("episode")
      }
  object Episode : Adapter<EpisodeQuery.Episode> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): EpisodeQuery.Episode {
            var _movieId: Int? = null
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // IntAdapter does not yield null, so _movieId stays null only when the key is absent,
          // which the check below reports.
          0 -> _movieId =
              IntAdapter.fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      // movieId is required even though the enclosing episode itself may be null.
      if (_movieId == null) {
        missingField(reader, "movieId")
      }
      return EpisodeQuery.Episode(_movieId)
    }
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: EpisodeQuery.Episode
    ) {
            writer.name("movieId")
              IntAdapter.toJson(writer, customScalarAdapters, value.movieId)

    }

        val RESPONSE_NAMES: List<String> = listOf("movieId")
      }
}
