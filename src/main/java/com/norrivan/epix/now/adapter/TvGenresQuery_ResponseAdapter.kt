/*
 * Reads and writes the JSON response of TvGenresQuery using Apollo adapters, nested as Data → list
 * of Genre → optional Image. Each fromJson loops on selectName against its RESPONSE_NAMES, fills
 * local nullable variables by matched index, and stops on any other result. It then rejects absent
 * required fields through missingField before building the model. Each toJson writes keys in a
 * fixed order, and the obj() wrapper opens and closes each nested object.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.NullableStringAdapter
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.TvGenresQuery

object TvGenresQuery_ResponseAdapter {
  object Data : Adapter<TvGenresQuery.Data> {
    /**
     * The position of each name is the index that selectName returns, so this order must match the
     * branches of the when below.
     */
    val RESPONSE_NAMES: List<String> = listOf("genres")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TvGenresQuery.Data {
      var genres: List<TvGenresQuery.Genre>? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // list() reads the JSON array, and obj() wraps Genre so that each element's object
          // braces are entered and left around Genre.fromJson.
          0 -> genres = Genre.obj().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // missingField returns Nothing, so parsing ends here with an error instead of producing a
      // Data with no genres.
      if (genres == null) {
        missingField(reader, "genres")
      }
      return TvGenresQuery.Data(
        genres = genres
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TvGenresQuery.Data) {
      writer.name("genres")
      Genre.obj().list().toJson(writer, customScalarAdapters, value.genres)
    }
  }

  object Genre : Adapter<TvGenresQuery.Genre> {
    /**
     * For example, a "collectionShortName" key gives index 2 and is read with
     * NullableStringAdapter, and an "image" key gives index 3.
     */
    val RESPONSE_NAMES: List<String> = listOf("id", "name", "collectionShortName", "image")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TvGenresQuery.Genre {
      var id: String? = null
      var name: String? = null
      var collectionShortName: String? = null
      var image: TvGenresQuery.Image? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
          // collectionShortName and image may be null or absent without error, and in that case
          // they stay null.
          2 -> collectionShortName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> image = Image.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // id is checked before name, so a genre that lacks both reports id as the missing field.
      if (id == null) {
        missingField(reader, "id")
      }
      if (name == null) {
        missingField(reader, "name")
      }
      return TvGenresQuery.Genre(
        id = id,
        name = name,
        collectionShortName = collectionShortName,
        image = image
      )
    }

    /**
     * All four keys are always written, and null collectionShortName or image values are written
     * as JSON null rather than left out.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TvGenresQuery.Genre) {
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)

      writer.name("collectionShortName")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.collectionShortName)

      writer.name("image")
      Image.obj().nullable().toJson(writer, customScalarAdapters, value.image)
    }
  }

  object Image : Adapter<TvGenresQuery.Image> {
    val RESPONSE_NAMES: List<String> = listOf("location")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TvGenresQuery.Image {
      var location: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> location = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // location is required even though the enclosing image may be null.
      if (location == null) {
        missingField(reader, "location")
      }
      return TvGenresQuery.Image(
        location = location
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TvGenresQuery.Image) {
      writer.name("location")
      StringAdapter.toJson(writer, customScalarAdapters, value.location)
    }
  }
}
