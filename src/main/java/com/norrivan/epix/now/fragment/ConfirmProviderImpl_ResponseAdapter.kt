/*
 * Reads and writes the ConfirmProvider fragment, whose single JSON object holds its own __typename
 * and mso alongside the fields of an embedded TypedFlowAction fragment. fromJson makes two passes
 * over that object: it first collects its own two names, then hands the same object to the
 * TypedFlowAction adapter. toJson mirrors this by writing that fragment's fields into the same
 * object rather than under a separate name.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField

object ConfirmProviderImpl_ResponseAdapter {
  object ConfirmProvider : Adapter<com.norrivan.epix.now.fragment.ConfirmProvider> {
    val RESPONSE_NAMES: List<String> = listOf("__typename", "mso")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.ConfirmProvider {
      var __typename: String? = null
      var mso: String? = null

      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> mso = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      // The fragment's fields are read again from the start of the object
      reader.rewind()
      // This runs before the required-field checks, so a failure inside the TypedFlowAction
      // adapter is reported ahead of a missing __typename or mso.
      val typedFlowAction = TypedFlowActionImpl_ResponseAdapter.TypedFlowAction.fromJson(reader,
          customScalarAdapters)
      if (__typename == null) {
        missingField(reader, "__typename")
      }
      if (mso == null) {
        missingField(reader, "mso")
      }
      return com.norrivan.epix.now.fragment.ConfirmProvider(
        __typename = __typename,
        mso = mso,
        typedFlowAction = typedFlowAction
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.ConfirmProvider
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      writer.name("mso")
      StringAdapter.toJson(writer, customScalarAdapters, value.mso)
      // No writer.name precedes this call, so the fragment's fields merge into the current object,
      // matching how fromJson read them from it.
      TypedFlowActionImpl_ResponseAdapter.TypedFlowAction.toJson(writer, customScalarAdapters,
          value.typedFlowAction)
    }
  }
}
