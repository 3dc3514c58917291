/*
 * Converts the play-flow action fragment between JSON and MediaPlayFlowAction. fromJson collects
 * fields by name in whatever order they arrive, then builds the model, and toJson writes them back
 * in a fixed order. Neither method calls beginObject or endObject, so both work on an object the
 * caller has already opened.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.NullableStringAdapter
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField
import com.norrivan.epix.now.type.PlayFlowActionTypeEnum
import com.norrivan.epix.now.type.adapter.PlayFlowActionTypeEnum_ResponseAdapter

/**
 * Data adapters used to map GraphQL responses into Kotlin models.
 */
object MediaPlayFlowActionImpl_ResponseAdapter {
  object MediaPlayFlowAction : Adapter<com.norrivan.epix.now.fragment.MediaPlayFlowAction> {
    /**
     * Order matters: selectName returns an index into this list, and the when branches in fromJson
     * rely on indexes 0 to 4 matching these names.
     */
    val RESPONSE_NAMES: List<String> = listOf("continuationContext", "cta", "id",
        "playFlowActionType", "notice")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.MediaPlayFlowAction {
      // Each field starts as null, so a field absent from the JSON can be told apart from one that
      // was read.
      var continuationContext: String? = null
      var cta: String? = null
      var id: String? = null
      var playFlowActionType: PlayFlowActionTypeEnum? = null
      var notice: String? = null
      // Loops until selectName gives an index outside the list, which ends reading this object; a
      // name that appears twice simply overwrites the earlier value.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> continuationContext = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> cta = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
          3 -> playFlowActionType = PlayFlowActionTypeEnum_ResponseAdapter.fromJson(reader,
              customScalarAdapters)
          4 -> notice = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Any required field still null throws through missingField; notice is passed as read, so a
      // missing or null notice gives null.
      return com.norrivan.epix.now.fragment.MediaPlayFlowAction(
        continuationContext = continuationContext ?: missingField(reader, "continuationContext"),
        cta = cta ?: missingField(reader, "cta"),
        id = id ?: missingField(reader, "id"),
        playFlowActionType = playFlowActionType ?: missingField(reader, "playFlowActionType"),
        notice = notice
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.MediaPlayFlowAction,
    ) {
      writer.name("continuationContext")
      StringAdapter.toJson(writer, customScalarAdapters, value.continuationContext)
      writer.name("cta")
      StringAdapter.toJson(writer, customScalarAdapters, value.cta)
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("playFlowActionType")
      PlayFlowActionTypeEnum_ResponseAdapter.toJson(writer, customScalarAdapters,
          value.playFlowActionType)
      writer.name("notice")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.notice)
    }
  }
}
