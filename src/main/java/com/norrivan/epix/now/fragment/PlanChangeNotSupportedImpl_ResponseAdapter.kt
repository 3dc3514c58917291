/*
 * Converts PlanChangeNotSupported fragment data to and from JSON: fromJson collects the two string
 * fields from the reader in whatever order they arrive, and toJson writes them back as name/value
 * pairs into an object the caller has already opened.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField

object PlanChangeNotSupportedImpl_ResponseAdapter {
  object PlanChangeNotSupported : Adapter<com.norrivan.epix.now.fragment.PlanChangeNotSupported> {
    /**
     * The position in this list is what selectName returns, so 0 maps to cta and 1 to reason in
     * the when below.
     */
    val RESPONSE_NAMES: List<String> = listOf("cta", "reason")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.PlanChangeNotSupported {
      var cta: String? = null
      var reason: String? = null
      while (true) {
        when(reader.selectName(RESPONSE_NAMES)) {
          0 -> cta = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> reason = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // missingField throws, so a response lacking either field fails the parse instead of
      // producing a half-filled object.
      return com.norrivan.epix.now.fragment.PlanChangeNotSupported(
        cta = cta ?: missingField(reader, "cta"),
        reason = reason ?: missingField(reader, "reason")
        )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.PlanChangeNotSupported
    ) {
      writer.name("cta")
      StringAdapter.toJson(writer, customScalarAdapters, value.cta)
      writer.name("reason")
      StringAdapter.toJson(writer, customScalarAdapters, value.reason)
    }
  }
}
