/*
 * Converts FailResult to and from JSON: fromJson reads fields by name into locals and checks the
 * required one, and toJson writes both fields back in the same order.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.NullableStringAdapter
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField

object FailResultImpl_ResponseAdapter {
  object FailResult : Adapter<com.norrivan.epix.now.fragment.FailResult> {
    /**
     * The positions in this list are the indexes that selectName returns, and the when branches
     * match on them.
     */
    val RESPONSE_NAMES: List<String> = listOf(
       "__typename",
       "reason"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.FailResult {
      var __typename: String? = null
      var reason: String? = null
      while (true) {
        // Any result other than 0 or 1 ends the loop.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> reason = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // The constructor takes a non-null __typename, which compiles only because missingField
      // never returns, so a null never reaches it.
      if (__typename == null) {
        missingField(reader, "__typename")
      }
      return com.norrivan.epix.now.fragment.FailResult(
        __typename = __typename,
        reason = reason
      )
    }

    /**
     * Writes only names and values, with no beginObject or endObject, so the caller must already
     * have an object open.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.FailResult
    ){
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      writer.name("reason")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.reason)
    }
  }
}
