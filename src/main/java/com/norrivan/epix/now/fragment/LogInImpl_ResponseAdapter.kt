/*
 * Parses and writes the LogIn fragment, which pairs the object's __typename with a TypedFlowAction
 * fragment read from the same JSON object. fromJson first pulls the typename, then rewinds so the
 * TypedFlowAction adapter sees every field. toJson writes the typename and lets that adapter add
 * its keys alongside it in the same object.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField

object LogInImpl_ResponseAdapter {
  object LogIn : Adapter<com.norrivan.epix.now.fragment.LogIn> {
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.LogIn {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // The nested fragment reads the same object again from the start
      reader.rewind()
      // Parsed before the typename check, so a failure inside TypedFlowAction surfaces first even
      // when __typename is also missing.
      val typedFlowAction = TypedFlowActionImpl_ResponseAdapter.TypedFlowAction.fromJson(reader,
          customScalarAdapters)
      // Unlike LiveTvContent, a missing typename goes through missingField, which never returns,
      // so __typename is non-null below.
      if (__typename == null) {
        missingField(reader, "__typename")
      }
      return com.norrivan.epix.now.fragment.LogIn(
        __typename = __typename,
        typedFlowAction = typedFlowAction
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.LogIn
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      TypedFlowActionImpl_ResponseAdapter.TypedFlowAction.toJson(writer, customScalarAdapters, value.typedFlowAction)
    }
  }
}
