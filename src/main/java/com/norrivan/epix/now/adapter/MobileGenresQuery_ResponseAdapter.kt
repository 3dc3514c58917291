/*
 * Converts MobileGenresQuery's JSON response into its model and back. Data reads a required list
 * of genres, and each element goes through Genre, which reads a required name and an optional
 * collectionShortName. Fields are matched by their index in RESPONSE_NAMES, in any order the
 * reader yields them. Required fields that never arrive fail the parse through missingField.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.NullableStringAdapter
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.MobileGenresQuery

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RedundantVisibilityModifier", "RedundantUnitReturnType", "IncorrectFormatting", "LocalVariableName",
    "MemberVisibilityCanBePrivate", "UNUSED_VARIABLE")
public object MobileGenresQuery_ResponseAdapter {
  public object Data : Adapter<MobileGenresQuery.Data> {
    public val RESPONSE_NAMES: List<String> = listOf("genres")

    public override fun fromJson(reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters): MobileGenresQuery.Data {
      var _genres: List<MobileGenresQuery.Genre>? = null
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // list() is not wrapped in nullable(), so a JSON null for genres cannot be read as a
          // list. An empty array yields Data(genres = emptyList()).
          0 -> _genres = Genre.obj().list().fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      return MobileGenresQuery.Data(
        genres = _genres ?: missingField(reader, "genres")
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: MobileGenresQuery.Data,
    ) {
      writer.name("genres")
      Genre.obj().list().toJson(writer, customScalarAdapters, value.genres)
    }
  }

  public object Genre : Adapter<MobileGenresQuery.Genre> {
    public val RESPONSE_NAMES: List<String> = listOf("name", "collectionShortName")

    public override fun fromJson(reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters): MobileGenresQuery.Genre {
      var name: String? = null
      // No missingField check applies here, so an absent field and a JSON null both leave
      // collectionShortName null.
      var collectionShortName: String? = null
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
          // NullableStringAdapter accepts JSON null where StringAdapter does not. For example,
          // {"name": "Drama", "collectionShortName": null} yields Genre(name = "Drama",
          // collectionShortName = null).
          1 -> collectionShortName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      return MobileGenresQuery.Genre(
        name = name ?: missingField(reader, "name"),
        collectionShortName = collectionShortName
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: MobileGenresQuery.Genre,
    ) {
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("collectionShortName")
      // A null value is written as an explicit JSON null, so the key is always present in the
      // output.
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.collectionShortName)
    }
  }
}
