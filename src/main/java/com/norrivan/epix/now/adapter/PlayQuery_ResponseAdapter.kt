/*
 * Turns the JSON of a play response into PlayQuery models and back. Data reads an optional
 * "playFlow" object. PlayFlow reads its __typename, rewinds, and lets the PlayFlowAction fragment
 * adapter read the same object for its own fields, so the model holds both the type name and the
 * fragment.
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
import com.norrivan.epix.now.PlayQuery
import com.norrivan.epix.now.fragment.PlayFlowActionImpl_ResponseAdapter

object PlayQuery_ResponseAdapter {
  object Data : Adapter<PlayQuery.Data> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): PlayQuery.Data {
      var _playFlow: PlayQuery.PlayFlow? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj(true) buffers the whole playFlow object, which PlayFlow.fromJson needs so its
          // rewind can return to the start; nullable() lets a JSON null give a Data with playFlow
          // null, and an absent key leaves it null too.
          0 -> _playFlow = PlayFlow.obj(true).nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return PlayQuery.Data(
        playFlow = _playFlow
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: PlayQuery.Data) {
      writer.name("playFlow")
      PlayFlow.obj(true).nullable().toJson(writer, customScalarAdapters, value.playFlow)
    }

    val RESPONSE_NAMES: List<String> = listOf(
      "playFlow"
    )
  }

  object PlayFlow : Adapter<PlayQuery.PlayFlow> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): PlayQuery.PlayFlow {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Rewinding sends the reader back to the start of the buffered object, so the fragment
      // adapter sees every field, including those this loop passed over.
      reader.rewind()
      val playFlowAction = PlayFlowActionImpl_ResponseAdapter.PlayFlowAction.fromJson(reader, customScalarAdapters)
      return PlayQuery.PlayFlow(
        __typename = __typename ?: missingField(reader, "__typename"),
        playFlowAction = playFlowAction
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: PlayQuery.PlayFlow) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // No name is written before this call, so the fragment adapter writes into the same object
      // that already holds __typename.
      PlayFlowActionImpl_ResponseAdapter.PlayFlowAction.toJson(writer, customScalarAdapters, value.playFlowAction)
    }

    val RESPONSE_NAMES: List<String> = listOf(
      "__typename"
    )
  }
}
