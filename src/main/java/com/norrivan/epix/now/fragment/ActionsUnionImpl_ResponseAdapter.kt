/*
 * Converts ActionsUnion and its two branch types between model objects and Apollo's JSON reader
 * and writer. The outer adapter reads only __typename. For each branch whose type list contains
 * that name, it rewinds and hands the whole object to that branch's adapter, so fields are read
 * more than once. The play-flow branch rewinds again and delegates to the MediaPlayFlowAction
 * fragment adapter. Writing emits __typename, then each non-null branch's fields, into the object
 * the caller has opened.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.evaluate
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.possibleTypes
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.norrivan.epix.now.type.BasicActionTypeEnum
import com.norrivan.epix.now.type.adapter.BasicActionTypeEnum_ResponseAdapter

/**
 * @see [com.norrivan.epix.now.fragment.ActionsUnion] the model object
 */
object ActionsUnionImpl_ResponseAdapter {
  object ActionsUnion : Adapter<com.norrivan.epix.now.fragment.ActionsUnion> {
    /**
     * Only names listed here get an index from selectName, and the loop below ends at the first
     * result other than 0.
     */
    val RESPONSE_NAMES: List<String> = listOf(
          "__typename"
        )
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.ActionsUnion {
      var __typename: String? = null
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // A response without __typename cannot be routed to a branch, so this throws
      // IllegalStateException instead.
      checkNotNull(__typename) { "__typename was not found" }

      var onMediaBasicAction: com.norrivan.epix.now.fragment.ActionsUnion.OnMediaBasicAction? = null
      // Example: with __typename "MediaBasicAction" this test passes and the next one fails, so
      // only onMediaBasicAction is set and the play-flow branch stays null.
      if (possibleTypes("MediaBasicAction").evaluate(customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        // The loop above has already moved past fields, so the reader must return to the object
        // start before the branch adapter reads it.
        reader.rewind()
        onMediaBasicAction = OnMediaBasicAction.fromJson(reader, customScalarAdapters)
      }

      var onMediaPlayFlowAction: com.norrivan.epix.now.fragment.ActionsUnion.OnMediaPlayFlowAction? = null
      if (possibleTypes("MediaPlayFlowAction").evaluate(customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        onMediaPlayFlowAction = OnMediaPlayFlowAction.fromJson(reader, customScalarAdapters)
      }

      return com.norrivan.epix.now.fragment.ActionsUnion(
        __typename = __typename,
        onMediaBasicAction = onMediaBasicAction,
        onMediaPlayFlowAction = onMediaPlayFlowAction
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.ActionsUnion,
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // Branch fields are written flat into the same object, with no nested key, matching how
      // fromJson reads them from one object.
      if (value.onMediaBasicAction != null) {
        OnMediaBasicAction.toJson(writer, customScalarAdapters, value.onMediaBasicAction)
      }

      if (value.onMediaPlayFlowAction != null) {
        OnMediaPlayFlowAction.toJson(writer, customScalarAdapters, value.onMediaPlayFlowAction)
      }
    }
  }

  object OnMediaBasicAction : Adapter<com.norrivan.epix.now.fragment.ActionsUnion.OnMediaBasicAction> {
    val RESPONSE_NAMES: List<String> = listOf(
          "cta",
          "mediaBasicActionType"
        )
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.ActionsUnion.OnMediaBasicAction {
      var cta: String? = null
      var mediaBasicActionType: BasicActionTypeEnum? = null
      // Fields may arrive in any order; each known name fills its variable, and the loop ends once
      // selectName returns anything but 0 or 1.
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> cta = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> mediaBasicActionType =
              BasicActionTypeEnum_ResponseAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // missingField returns Nothing, so past these two checks the compiler treats cta and
      // mediaBasicActionType as non-null for the constructor.
      if (cta == null) {
        missingField(reader, "cta")
      }

      if (mediaBasicActionType == null) {
        missingField(reader, "mediaBasicActionType")
      }

      return com.norrivan.epix.now.fragment.ActionsUnion.OnMediaBasicAction(
        cta = cta,
        mediaBasicActionType = mediaBasicActionType
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.ActionsUnion.OnMediaBasicAction,
    ) {
      writer.name("cta")
      StringAdapter.toJson(writer, customScalarAdapters, value.cta)
      writer.name("mediaBasicActionType")
      BasicActionTypeEnum_ResponseAdapter.toJson(writer, customScalarAdapters,
          value.mediaBasicActionType)
    }
  }

  object OnMediaPlayFlowAction : Adapter<com.norrivan.epix.now.fragment.ActionsUnion.OnMediaPlayFlowAction> {
    val RESPONSE_NAMES: List<String> = listOf(
          "__typename"
        )
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.ActionsUnion.OnMediaPlayFlowAction {
      var __typename: String? = null
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // This second rewind lets the fragment adapter read the full object, including __typename,
      // from the start.
      reader.rewind()
      val mediaPlayFlowAction = MediaPlayFlowActionImpl_ResponseAdapter.MediaPlayFlowAction.fromJson(reader, customScalarAdapters)
      // The __typename check runs only after the nested fragment has been parsed, so an error
      // inside that parse surfaces before a missing-type error.
      if (__typename == null) {
        missingField(reader, "__typename")
      }

      return com.norrivan.epix.now.fragment.ActionsUnion.OnMediaPlayFlowAction(
        __typename = __typename,
        mediaPlayFlowAction = mediaPlayFlowAction
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.ActionsUnion.OnMediaPlayFlowAction,
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // The fragment adapter writes its own fields right after __typename, into the same enclosing
      // object.
      MediaPlayFlowActionImpl_ResponseAdapter.MediaPlayFlowAction.toJson(writer,
          customScalarAdapters, value.mediaPlayFlowAction)
    }
  }
}
