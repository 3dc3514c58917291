/*
 * Reads and writes the Browse fragment. __typename is taken from the object first, then the reader
 * is rewound so the TypedFlowAction adapter can read the same object for its own fields.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField

object BrowseImpl_ResponseAdapter {
  object Browse : Adapter<com.norrivan.epix.now.fragment.Browse> {
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.Browse {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Read the same object again for the fragment fields.
      reader.rewind()

      // If the TypedFlowAction adapter fails, that failure surfaces before the __typename check
      // below.
      val typedFlowAction =
          TypedFlowActionImpl_ResponseAdapter.TypedFlowAction.fromJson(reader, customScalarAdapters)
      if (__typename == null) missingField(reader, "__typename")
      return com.norrivan.epix.now.fragment.Browse(
        __typename = __typename,
        typedFlowAction = typedFlowAction
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.Browse
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

      // The TypedFlowAction fields are written into the same object after __typename, matching how
      // fromJson reads both from one object.
      TypedFlowActionImpl_ResponseAdapter.TypedFlowAction.toJson(writer, customScalarAdapters,
          value.typedFlowAction)
    }
  }
}
