/*
 * Converts the SeriesPosterQuery response between JSON and its Kotlin data classes. Data reads one
 * series object through Series, which reads an images array through Image, which reads one
 * location string. toJson walks the same chain in the same order. Each reader gathers fields into
 * nullable locals while looping over member names, then builds the object, so every field here is
 * required.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.SeriesPosterQuery

object SeriesPosterQuery_ResponseAdapter {

  object Data : Adapter<SeriesPosterQuery.Data> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SeriesPosterQuery.Data {
      var _series: SeriesPosterQuery.Series? = null
      while (true) {
        // selectName gives the position of the member name in RESPONSE_NAMES, so branch 0 means
        // "series" and any other result ends the loop; reordering that list means renumbering the
        // branches.
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj() handles the braces of the nested object, so Series.fromJson reads only the
          // members inside it.
          0 -> _series = Series.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // A null local here means the member never arrived, and missingField raises an error naming
      // it rather than building a partial Data.
      return SeriesPosterQuery.Data(
        series = _series ?: missingField(reader, "series")
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SeriesPosterQuery.Data
    ) {
      writer.name("series")
      Series.obj().toJson(writer, customScalarAdapters, value.series)
    }

    val RESPONSE_NAMES: List<String> = listOf("series")
  }

  object Series : Adapter<SeriesPosterQuery.Series> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SeriesPosterQuery.Series {
      var _images: List<SeriesPosterQuery.Image>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // list() reads a JSON array and decodes each element with Image, so
          // [{"location":"a"},{"location":"b"}] becomes two Image values; an empty array gives an
          // empty list, which still counts as present.
          0 -> _images = Image.obj().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return SeriesPosterQuery.Series(
        images = _images ?: missingField(reader, "images")
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SeriesPosterQuery.Series
    ) {
      writer.name("images")
      Image.obj().list().toJson(writer, customScalarAdapters, value.images)
    }

    val RESPONSE_NAMES: List<String> = listOf("images")
  }

  object Image : Adapter<SeriesPosterQuery.Image> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SeriesPosterQuery.Image {
      var _location: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _location = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return SeriesPosterQuery.Image(
        location = _location ?: missingField(reader, "location")
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SeriesPosterQuery.Image
    ) {
      writer.name("location")
      StringAdapter.toJson(writer, customScalarAdapters, value.location)
    }

    val RESPONSE_NAMES: List<String> = listOf("location")
  }
}
