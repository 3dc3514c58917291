/*
 * Reads and writes the OpenUrl fragment: __typename and url come from this adapter, and the rest
 * comes from the TypedFlowAction adapter over the same JSON object. Reading takes two passes with
 * a rewind between them, and writing appends both parts to an object the caller has opened.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField

/**
 * Data adapters used to map GraphQL responses into Kotlin models.
 */
object OpenUrlImpl_ResponseAdapter {
  object OpenUrl : Adapter<com.norrivan.epix.now.fragment.OpenUrl> {
    val RESPONSE_NAMES: List<String> = listOf("__typename", "url")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.OpenUrl {
      var __typename: String? = null
      var url: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          // If url arrives more than once, the last value wins; if it never arrives, the build
          // below throws via missingField.
          1 -> url = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Goes back to the start of the object so the second pass sees every field, not just those
      // after url.
      reader.rewind()
      val typedFlowAction =
          TypedFlowActionImpl_ResponseAdapter.TypedFlowAction.fromJson(reader, customScalarAdapters)
      return com.norrivan.epix.now.fragment.OpenUrl(
        __typename = __typename ?: missingField(reader, "__typename"),
        url = url ?: missingField(reader, "url"),
        typedFlowAction = typedFlowAction
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.OpenUrl,
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      writer.name("url")
      StringAdapter.toJson(writer, customScalarAdapters, value.url)
      // No name is written before this call, so the fragment's fields land beside url rather than
      // under a key.
      TypedFlowActionImpl_ResponseAdapter.TypedFlowAction.toJson(writer, customScalarAdapters,
          value.typedFlowAction)
    }
  }
}
