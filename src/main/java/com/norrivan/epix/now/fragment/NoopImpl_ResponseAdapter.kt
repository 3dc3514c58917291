/*
 * Reads and writes the Noop fragment, which adds only __typename to the shared TypedFlowAction
 * fields. fromJson passes over the same JSON object twice, and toJson writes both parts into a
 * single object.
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
object NoopImpl_ResponseAdapter {
  object Noop : Adapter<com.norrivan.epix.now.fragment.Noop> {
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.Noop {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Returns to the start of the current object so the TypedFlowAction adapter reads it from
      // the top; without this, that adapter would begin after the fields the loop already
      // consumed.
      reader.rewind()
      val typedFlowAction =
          TypedFlowActionImpl_ResponseAdapter.TypedFlowAction.fromJson(reader, customScalarAdapters)
      return com.norrivan.epix.now.fragment.Noop(
        __typename = __typename ?: missingField(reader, "__typename"),
        typedFlowAction = typedFlowAction
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.Noop,
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // Writes the TypedFlowAction fields into the same object right after __typename, with no
      // nested name.
      TypedFlowActionImpl_ResponseAdapter.TypedFlowAction.toJson(writer, customScalarAdapters,
          value.typedFlowAction)
    }
  }
}
