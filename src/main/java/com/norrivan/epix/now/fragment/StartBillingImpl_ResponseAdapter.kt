/*
 * Reads and writes StartBilling. A single pass picks up __typename, then the reader is rewound and
 * the same object is passed to the TypedFlowAction adapter for the rest. On write, __typename and
 * the typed flow action's fields both go into one object that the caller has opened.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField

object StartBillingImpl_ResponseAdapter {
  object StartBilling : Adapter<com.norrivan.epix.now.fragment.StartBilling> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.StartBilling {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // The TypedFlowAction fragment reads its fields from the same object again
      reader.rewind()
      // Parsed before __typename is checked, so a failure here is reported ahead of a missing
      // __typename.
      val typedFlowAction = TypedFlowActionImpl_ResponseAdapter.TypedFlowAction.fromJson(reader,
          customScalarAdapters)
      if (__typename == null) {
        missingField(reader, "__typename")
      }
      return com.norrivan.epix.now.fragment.StartBilling(
        __typename = __typename,
        typedFlowAction = typedFlowAction
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.StartBilling
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      TypedFlowActionImpl_ResponseAdapter.TypedFlowAction.toJson(writer, customScalarAdapters,
          value.typedFlowAction)
    }

    /**
     * fromJson handles only index 0; adding a name here needs a matching when branch.
     */
    val RESPONSE_NAMES = listOf<String>(
      "__typename",
    )
  }
}
