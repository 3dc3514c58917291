/*
 * Converts JSON for the ContinuePlay fragment to and from its data class, which pairs a __typename
 * string with a nested TypedFlowAction value read from the same JSON object. Reading makes two
 * passes over that object, and writing puts both parts into one flat object.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER")
object ContinuePlayImpl_ResponseAdapter {
  object ContinuePlay : Adapter<com.norrivan.epix.now.fragment.ContinuePlay> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.ContinuePlay {
      var __typename: String? = null
      while(true) {
        // Only __typename is picked out here; any result other than index 0 ends the loop, so the
        // other fields are left for the second pass.
        when(reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Rewinding restarts the current object so the TypedFlowAction adapter sees every field,
      // __typename included, from the start.
      reader.rewind()
      val typedFlowAction =
          TypedFlowActionImpl_ResponseAdapter.TypedFlowAction.fromJson(reader, customScalarAdapters)
      // A missing __typename fails through missingField rather than producing a null.
      return com.norrivan.epix.now.fragment.ContinuePlay(
        __typename = __typename ?: missingField(reader, "__typename"),
        typedFlowAction = typedFlowAction
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.ContinuePlay
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // No object is opened here, so TypedFlowAction's fields go into the same object as
      // __typename.
      TypedFlowActionImpl_ResponseAdapter.TypedFlowAction.toJson(writer, customScalarAdapters,
          value.typedFlowAction)
    }

    val RESPONSE_NAMES: List<String> = listOf("__typename")
  }
}
