/*
 * Converts the CancelSubscriptionFirst fragment and its nested primary and secondary actions
 * between JSON and Kotlin objects. Each fromJson reads recognised names by index into nullable
 * locals, stops when the reader reports no further match, then fails if a required field never
 * arrived. The outer adapter hands primaryAction to the PrimaryAction adapter as a nullable object
 * and each secondaryActions element to the SecondaryAction adapter. toJson writes fields in a
 * fixed order without opening or closing the object itself.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.NullableStringAdapter
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.obj

object CancelSubscriptionFirstImpl_ResponseAdapter {
  object CancelSubscriptionFirst : Adapter<com.norrivan.epix.now.fragment.CancelSubscriptionFirst> {
    /**
     * Order is significant: selectName returns a position in this list and the when branches below
     * are keyed to it, so 2 means disclaimer; reordering one without the other puts values into
     * the wrong fields.
     */
    val RESPONSE_NAMES: List<String> = listOf("__typename", "title", "disclaimer",
        "primaryAction", "secondaryActions")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.CancelSubscriptionFirst {
      // Every field starts as null so the checks after the loop can tell which required fields
      // never appeared.
      var __typename: String? = null
      var title: String? = null
      var disclaimer: String? = null
      var primaryAction: com.norrivan.epix.now.fragment.CancelSubscriptionFirst.PrimaryAction? = null
      var secondaryActions: List<com.norrivan.epix.now.fragment.CancelSubscriptionFirst.SecondaryAction>? = null

      // Fields may arrive in any order, and any result other than 0 to 4 ends the loop.
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          // title is nullable in the model, so a missing or JSON null title stays null without
          // error.
          1 -> title = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> disclaimer = StringAdapter.fromJson(reader, customScalarAdapters)
          // nullable() maps a JSON null to null; a present value is read as an object by the
          // PrimaryAction adapter below.
          3 -> primaryAction =
              PrimaryAction.obj().nullable().fromJson(reader, customScalarAdapters)
          // There is no nullable() wrapper here, so the value must be a JSON array, and each
          // element is read as an object by the SecondaryAction adapter.
          4 -> secondaryActions =
              SecondaryAction.obj().list().fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      // missingField must not return normally, because the constructor below takes non-null values
      // and the smart cast relies on it. For example, JSON with title and secondaryActions but no
      // disclaimer fails at the disclaimer check instead of building an object.
      if (__typename == null) {
        missingField(reader, "__typename")
      }
      if (disclaimer == null) {
        missingField(reader, "disclaimer")
      }
      if (secondaryActions == null) {
        missingField(reader, "secondaryActions")
      }
      return com.norrivan.epix.now.fragment.CancelSubscriptionFirst(
        __typename = __typename,
        title = title,
        disclaimer = disclaimer,
        primaryAction = primaryAction,
        secondaryActions = secondaryActions
      )
    }

    /**
     * Writes name/value pairs in RESPONSE_NAMES order, writing title and primaryAction even when
     * they are null; the caller must already have opened the JSON object.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.CancelSubscriptionFirst
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      writer.name("title")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.title)
      writer.name("disclaimer")
      StringAdapter.toJson(writer, customScalarAdapters, value.disclaimer)
      writer.name("primaryAction")
      PrimaryAction.obj().nullable().toJson(writer, customScalarAdapters,
          value.primaryAction)
      writer.name("secondaryActions")
      SecondaryAction.obj().list().toJson(writer, customScalarAdapters,
          value.secondaryActions)
    }
  }

  object PrimaryAction : Adapter<com.norrivan.epix.now.fragment.CancelSubscriptionFirst.PrimaryAction> {
    val RESPONSE_NAMES: List<String> = listOf("cta", "type")

    /**
     * Uses the same select-by-index loop as the outer adapter; only cta is required, and type may
     * be missing or null.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.CancelSubscriptionFirst.PrimaryAction {
      var cta: String? = null
      var type: String? = null

      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> cta = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> type = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      if (cta == null) {
        missingField(reader, "cta")
      }
      return com.norrivan.epix.now.fragment.CancelSubscriptionFirst.PrimaryAction(
        cta = cta,
        type = type
      )
    }

    /**
     * Writes cta and then type into the object that the enclosing obj() wrapper opens.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.CancelSubscriptionFirst.PrimaryAction
    ) {
      writer.name("cta")
      StringAdapter.toJson(writer, customScalarAdapters, value.cta)
      writer.name("type")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.type)
    }
  }

  object SecondaryAction : Adapter<com.norrivan.epix.now.fragment.CancelSubscriptionFirst.SecondaryAction> {
    val RESPONSE_NAMES: List<String> = listOf("cta", "type")

    /**
     * Mirrors PrimaryAction.fromJson and runs once for each element of the secondaryActions array.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.CancelSubscriptionFirst.SecondaryAction {
      var cta: String? = null
      var type: String? = null

      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> cta = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> type = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      if (cta == null) {
        missingField(reader, "cta")
      }
      return com.norrivan.epix.now.fragment.CancelSubscriptionFirst.SecondaryAction(
        cta = cta,
        type = type
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.CancelSubscriptionFirst.SecondaryAction
    ) {
      writer.name("cta")
      StringAdapter.toJson(writer, customScalarAdapters, value.cta)
      writer.name("type")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.type)
    }
  }
}
