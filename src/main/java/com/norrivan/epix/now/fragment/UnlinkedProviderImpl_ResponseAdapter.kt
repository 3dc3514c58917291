/*
 * Builds `UnlinkedProvider` from one JSON object in two passes. The first pass reads `__typename`,
 * and the second rewinds and lets the `TypedFlowAction` adapter read the same object. `toJson`
 * writes both into one object without nesting.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField

internal object UnlinkedProviderImpl_ResponseAdapter {
  object UnlinkedProvider : Adapter<com.norrivan.epix.now.fragment.UnlinkedProvider> {
    val RESPONSE_NAMES: List<String> = listOf("__typename")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.UnlinkedProvider {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Resets the reader to the start of the current object so the fragment adapter can see keys
      // like `type` that the first pass did not select.
      reader.rewind()
      val typedFlowAction =
          TypedFlowActionImpl_ResponseAdapter.TypedFlowAction.fromJson(reader, customScalarAdapters)
      // Checked only after the fragment pass, so a missing `type` is reported before a missing
      // `__typename`.
      if (__typename == null) {
        missingField(reader, "__typename")
      }

      return com.norrivan.epix.now.fragment.UnlinkedProvider(
        __typename = __typename,
        typedFlowAction = typedFlowAction
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.UnlinkedProvider
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // No name is written first, so the fragment's `type` key lands beside `__typename` in the
      // same object.
      TypedFlowActionImpl_ResponseAdapter.TypedFlowAction.toJson(writer, customScalarAdapters,
          value.typedFlowAction)
    }
  }
}
