/*
 * Reads and writes the `TypedFlowAction` fragment, whose only field `type` is converted by the
 * enum adapter. `fromJson` keeps reading names until `selectName` gives an index other than 0. It
 * then requires `type`.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField
import com.norrivan.epix.now.type.PlayFlowActionEnum
import com.norrivan.epix.now.type.adapter.PlayFlowActionEnum_ResponseAdapter

internal object TypedFlowActionImpl_ResponseAdapter {
  object TypedFlowAction : Adapter<com.norrivan.epix.now.fragment.TypedFlowAction> {
    val RESPONSE_NAMES: List<String> = listOf("type")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.TypedFlowAction {
      var type: PlayFlowActionEnum? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Enum conversion is delegated to `PlayFlowActionEnum_ResponseAdapter`.
          0 -> type = PlayFlowActionEnum_ResponseAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // A missing `type` is reported instead of building a fragment with an absent value.
      if (type == null) {
        missingField(reader, "type")
      }

      return com.norrivan.epix.now.fragment.TypedFlowAction(
        type = type
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.TypedFlowAction
    ) {
      // Writes only the `type` key; the caller owns the surrounding object.
      writer.name("type")
      PlayFlowActionEnum_ResponseAdapter.toJson(writer, customScalarAdapters, value.type)
    }
  }
}
