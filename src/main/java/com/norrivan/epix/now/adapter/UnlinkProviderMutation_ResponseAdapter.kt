/*
 * Converts the UnlinkProviderMutation response between JSON and Kotlin objects. Data holds an
 * optional unlinkProvider result, and UnlinkProvider reads only a __typename string, so the result
 * carries nothing beyond its type name.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.UnlinkProviderMutation

object UnlinkProviderMutation_ResponseAdapter {

  object Data : Adapter<UnlinkProviderMutation.Data> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        UnlinkProviderMutation.Data {
      var _unlinkProvider: UnlinkProviderMutation.UnlinkProvider? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // nullable() returns null for a JSON null instead of passing it to UnlinkProvider.
          0 -> _unlinkProvider = UnlinkProvider.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // There is no missingField check here, so an absent unlinkProvider member and an explicit
      // null both give a Data whose unlinkProvider is null.
      return UnlinkProviderMutation.Data(
        unlinkProvider = _unlinkProvider
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: UnlinkProviderMutation.Data
    ) {
      writer.name("unlinkProvider")
      // A null value is written as a JSON null, so the member is always present in the output
      // rather than omitted.
      UnlinkProvider.obj().nullable().toJson(writer, customScalarAdapters, value.unlinkProvider)
    }

    val RESPONSE_NAMES: List<String> = listOf("unlinkProvider")
  }

  object UnlinkProvider : Adapter<UnlinkProviderMutation.UnlinkProvider> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        UnlinkProviderMutation.UnlinkProvider {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Inside a non-null result __typename is still required; a provider object without it raises
      // an error.
      return UnlinkProviderMutation.UnlinkProvider(
        __typename = __typename ?: missingField(reader, "__typename")
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: UnlinkProviderMutation.UnlinkProvider
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }

    val RESPONSE_NAMES: List<String> = listOf("__typename")
  }
}
