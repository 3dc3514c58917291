/*
 * Converts the `Success` fragment and its nested `PrimaryAction` between Apollo JSON and Kotlin
 * data classes. Each `fromJson` fills local nullable variables by looping on `selectName` until it
 * returns an index outside its name list. It then checks the required fields and builds the
 * object. The `Success` adapter hands the nested `primaryAction` object to the `PrimaryAction`
 * adapter. Each `toJson` writes every field by name in a fixed order, nullable ones included.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.NullableStringAdapter
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.obj

internal object SuccessImpl_ResponseAdapter {
  object PrimaryAction : Adapter<com.norrivan.epix.now.fragment.Success.PrimaryAction> {
    val RESPONSE_NAMES: List<String> = listOf("cta")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.Success.PrimaryAction {
      // Starts as null so a key that never appears can be detected after the loop.
      var cta: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Index 0 matches position 0 of `RESPONSE_NAMES`, so the list order and the branch
          // numbers must stay aligned.
          0 -> cta = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // `cta` is required, so a response without it is reported through `missingField` instead of
      // building the object.
      if (cta == null) {
        missingField(reader, "cta")
      }

      return com.norrivan.epix.now.fragment.Success.PrimaryAction(
        cta = cta
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.Success.PrimaryAction
    ) {
      writer.name("cta")
      // `StringAdapter` writes a non-null string, matching the required check in `fromJson`.
      StringAdapter.toJson(writer, customScalarAdapters, value.cta)
    }
  }

  object Success : Adapter<com.norrivan.epix.now.fragment.Success> {
    val RESPONSE_NAMES: List<String> = listOf("__typename", "title", "disclaimer", "primaryAction")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.Success {
      var __typename: String? = null
      var title: String? = null
      var disclaimer: String? = null
      var primaryAction: com.norrivan.epix.now.fragment.Success.PrimaryAction? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          // `title` uses the nullable adapter and has no missing-field check, so it may be absent
          // or JSON null.
          1 -> title = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> disclaimer = StringAdapter.fromJson(reader, customScalarAdapters)
          // `obj()` reads a nested JSON object with the `PrimaryAction` adapter, and `nullable()`
          // also accepts JSON null. Either way `primaryAction` ends up null when the key is absent
          // or null.
          3 -> primaryAction = PrimaryAction.obj().nullable().fromJson(reader,
              customScalarAdapters)
          else -> break
        }
      }
      // Only `__typename` and `disclaimer` are checked here; `title` and `primaryAction` are
      // allowed to be null.
      if (__typename == null) {
        missingField(reader, "__typename")
      }

      if (disclaimer == null) {
        missingField(reader, "disclaimer")
      }

      return com.norrivan.epix.now.fragment.Success(
        __typename = __typename,
        title = title,
        disclaimer = disclaimer,
        primaryAction = primaryAction
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.Success
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      writer.name("title")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.title)
      writer.name("disclaimer")
      StringAdapter.toJson(writer, customScalarAdapters, value.disclaimer)
      writer.name("primaryAction")
      // Wrapped the same way as in `fromJson`, so a null `primaryAction` is written as JSON null.
      PrimaryAction.obj().nullable().toJson(writer, customScalarAdapters,
          value.primaryAction)
    }
  }
}
