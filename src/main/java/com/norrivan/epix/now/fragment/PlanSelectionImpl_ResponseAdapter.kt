/*
 * Reads and writes PlanSelection fragment data. PlanSelection.fromJson takes cta as a string and
 * selection as a JSON array whose elements go through Selection. Selection reads __typename, then
 * rewinds so PlanImpl_ResponseAdapter.Plan can parse the same element again. Both fromJson paths
 * depend on each element being buffered so those rewinds work.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.obj

object PlanSelectionImpl_ResponseAdapter {
  object PlanSelection : Adapter<com.norrivan.epix.now.fragment.PlanSelection> {
    val RESPONSE_NAMES: List<String> = listOf("cta", "selection")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.PlanSelection {
      var cta: String? = null
      var selection: List<com.norrivan.epix.now.fragment.PlanSelection.Selection>? = null
      while (true) {
        when(reader.selectName(RESPONSE_NAMES)) {
          0 -> cta = StringAdapter.fromJson(reader, customScalarAdapters)
          // obj(true) wraps Selection in a buffering object adapter, which lets Selection and the
          // Plan adapters rewind; list() then applies it to every array element, so an empty array
          // yields an empty list.
          1 -> selection = Selection.obj(true).list().
            fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Both fields are required; missingField throws when either never appeared, but an empty
      // selection list passes.
      return com.norrivan.epix.now.fragment.PlanSelection(
        cta = cta ?: missingField(reader, "cta"),
        selection = selection ?: missingField(reader, "selection")
        )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.PlanSelection
    ) {
      writer.name("cta")
      StringAdapter.toJson(writer, customScalarAdapters, value.cta)
      writer.name("selection")
      // This uses the same obj(true).list() wrapping as fromJson, so each element is written
      // inside its own object.
      Selection.obj(true).list().
          toJson(writer, customScalarAdapters, value.selection)
    }
  }

  object Selection : Adapter<com.norrivan.epix.now.fragment.PlanSelection.Selection> {
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.PlanSelection.Selection {
      var __typename: String? = null
      while (true) {
        when(reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Rewinds to the start of the buffered element so the Plan adapter sees __typename again and
      // can pick its branch.
      reader.rewind()
      val plan = PlanImpl_ResponseAdapter.Plan.fromJson(reader, customScalarAdapters)
      return com.norrivan.epix.now.fragment.PlanSelection.Selection(
        __typename = __typename ?: missingField(reader, "__typename"),
        plan = plan
        )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.PlanSelection.Selection
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      PlanImpl_ResponseAdapter.Plan.toJson(writer, customScalarAdapters, value.plan)
    }
  }
}
