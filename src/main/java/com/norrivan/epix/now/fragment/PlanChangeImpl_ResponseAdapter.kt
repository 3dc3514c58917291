/*
 * Reads and writes the PlanChange fragment in Apollo JSON responses. The outer adapter reads
 * __typename first, then tests it against each branch's possible type. For each match, it rewinds
 * the reader to the start of the object and passes it to that branch's adapter. The branch adapter
 * reads __typename again and hands the rest to the PlanSelection or PlanChangeNotSupported
 * adapter. Writing follows the same shape: __typename comes first, then each non-null branch is
 * written into the JSON object the caller already opened.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.evaluate
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.possibleTypes
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter

object PlanChangeImpl_ResponseAdapter {
  object PlanChange : Adapter<com.norrivan.epix.now.fragment.PlanChange> {
    /**
     * Only __typename is selected, so selectName returns 0 for it, and any other result ends the
     * read loop.
     */
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.PlanChange {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Unlike the branch adapters, this adapter fails through check with an IllegalStateException
      // when __typename is missing. The type matching below needs a non-null name.
      check(__typename != null) {
        "__typename was not found"
      }
      var onPlanSelection: com.norrivan.epix.now.fragment.PlanChange.OnPlanSelection? = null
      // For example, a __typename of "PlanSelection" fills only onPlanSelection, and a name that
      // matches neither possible type leaves both branches null.
      if (possibleTypes("PlanSelection").evaluate(customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        // The rewind is needed because the loop above already consumed __typename, and the branch
        // adapter must read the object from its first field.
        reader.rewind()
        onPlanSelection = OnPlanSelection.fromJson(reader, customScalarAdapters)
      }

      var onPlanChangeNotSupported: com.norrivan.epix.now.fragment.PlanChange.OnPlanChangeNotSupported? = null
      // This is checked on its own rather than as an else, so each branch depends only on its own
      // possible type.
      if (possibleTypes("PlanChangeNotSupported").evaluate(customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        onPlanChangeNotSupported = OnPlanChangeNotSupported.fromJson(reader, customScalarAdapters)
      }

      return com.norrivan.epix.now.fragment.PlanChange(
        __typename = __typename,
        onPlanSelection = onPlanSelection,
        onPlanChangeNotSupported = onPlanChangeNotSupported
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.PlanChange
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // No beginObject or endObject is written here. Fields go into the object the caller opened,
      // and a null branch adds nothing.
      if (value.onPlanSelection != null) {
        OnPlanSelection.toJson(writer, customScalarAdapters, value.onPlanSelection)
      }
      if (value.onPlanChangeNotSupported != null) {
        OnPlanChangeNotSupported.toJson(writer, customScalarAdapters, value.onPlanChangeNotSupported)
      }
    }
  }

  object OnPlanSelection : Adapter<com.norrivan.epix.now.fragment.PlanChange.OnPlanSelection> {
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.PlanChange.OnPlanSelection {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // After reading __typename, the reader is rewound again so the PlanSelection adapter reads
      // the whole object from the start, including the field where this loop stopped.
      reader.rewind()
      val planSelection = PlanSelectionImpl_ResponseAdapter.PlanSelection.fromJson(reader, customScalarAdapters)

      // missingField is reached only when the loop never saw __typename. The elvis operator keeps
      // the constructor's non-null parameter satisfied.
      return com.norrivan.epix.now.fragment.PlanChange.OnPlanSelection(
        __typename = __typename ?: missingField(reader, "__typename"),
        planSelection = planSelection
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.PlanChange.OnPlanSelection
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // The nested adapter writes its fields into the same JSON object, right after __typename.
      PlanSelectionImpl_ResponseAdapter.PlanSelection.toJson(writer, customScalarAdapters, value.planSelection)
    }
  }

  object OnPlanChangeNotSupported : Adapter<com.norrivan.epix.now.fragment.PlanChange.OnPlanChangeNotSupported> {
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.PlanChange.OnPlanChangeNotSupported {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // This is the same rewind as in OnPlanSelection: the PlanChangeNotSupported adapter needs
      // the object's fields from the beginning.
      reader.rewind()
      val planChangeNotSupported = PlanChangeNotSupportedImpl_ResponseAdapter.PlanChangeNotSupported.fromJson(reader,
          customScalarAdapters)

      return com.norrivan.epix.now.fragment.PlanChange.OnPlanChangeNotSupported(
        __typename = __typename ?: missingField(reader, "__typename"),
        planChangeNotSupported = planChangeNotSupported
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.PlanChange.OnPlanChangeNotSupported
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      PlanChangeNotSupportedImpl_ResponseAdapter.PlanChangeNotSupported.toJson(writer, customScalarAdapters,
          value.planChangeNotSupported)
    }
  }
}
