/*
 * Reads and writes the polymorphic Plan fragment, whose concrete shape is known only from its
 * __typename. Plan.fromJson reads __typename first. For each type condition that matches, it
 * rewinds the reader and hands the same JSON object to OnAlternativePlan or OnCurrentPlan. Those
 * adapters rewind again and delegate the remaining fields to AlternativePlanImpl_ResponseAdapter
 * or CurrentPlanImpl_ResponseAdapter. Every rewind assumes the reader buffers the whole object,
 * and toJson mirrors the path by writing each non-null branch into the same open object.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.evaluate
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.possibleTypes

object PlanImpl_ResponseAdapter {
  object Plan : Adapter<com.norrivan.epix.now.fragment.Plan> {
    /**
     * Only __typename is needed here to choose branches; the remaining fields are read after a
     * rewind by the branch adapters.
     */
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.Plan {
      var __typename: String? = null
      while (true) {
        when(reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Unlike missingField, a missing __typename here throws IllegalStateException, since no
      // branch can be chosen without it.
      check(__typename != null) {
        "__typename was not found"
      }
      var onAlternativePlan: com.norrivan.epix.now.fragment.Plan.OnAlternativePlan? = null
      // This matches only when __typename is AlternativePlan; for example, a __typename of
      // CurrentPlan leaves onAlternativePlan null and fills onCurrentPlan instead.
      if (possibleTypes("AlternativePlan").evaluate(customScalarAdapters.falseVariables, __typename,
          customScalarAdapters.deferredFragmentIdentifiers, null)) {
        // The loop above moved through the object, so a rewind is needed before the branch adapter
        // can read its fields from the start.
        reader.rewind()
        onAlternativePlan = OnAlternativePlan.fromJson(reader, customScalarAdapters)
      }
      var onCurrentPlan: com.norrivan.epix.now.fragment.Plan.OnCurrentPlan? = null
      if (possibleTypes("CurrentPlan").evaluate(customScalarAdapters.falseVariables, __typename,
          customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        onCurrentPlan = OnCurrentPlan.fromJson(reader, customScalarAdapters)
      }
      return com.norrivan.epix.now.fragment.Plan(
        __typename = __typename,
        onAlternativePlan = onAlternativePlan,
        onCurrentPlan = onCurrentPlan
        )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.Plan
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // Only a branch set during parsing is written; each branch writes its own __typename and
      // fields into the object that already holds the one written above.
      if (value.onAlternativePlan != null) {
        OnAlternativePlan.toJson(writer, customScalarAdapters, value.onAlternativePlan)
      }
      if (value.onCurrentPlan != null) {
        OnCurrentPlan.toJson(writer, customScalarAdapters, value.onCurrentPlan)
      }
    }
  }

  /**
   * Parses the AlternativePlan branch: it reads __typename itself, then rewinds so the
   * AlternativePlan fragment adapter parses the whole object again.
   */
  object OnAlternativePlan : Adapter<com.norrivan.epix.now.fragment.Plan.OnAlternativePlan> {
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.Plan.OnAlternativePlan {
      var __typename: String? = null
      while (true) {
        when(reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // This is a second rewind: Plan.fromJson rewound once to get here, and this loop has again
      // moved to the end of the object.
      reader.rewind()
      val alternativePlan =
          AlternativePlanImpl_ResponseAdapter.AlternativePlan.fromJson(reader, customScalarAdapters)
      return com.norrivan.epix.now.fragment.Plan.OnAlternativePlan(
        __typename = __typename ?: missingField(reader, "__typename"),
        alternativePlan = alternativePlan
        )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.Plan.OnAlternativePlan
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      AlternativePlanImpl_ResponseAdapter.AlternativePlan.toJson(writer, customScalarAdapters,
          value.alternativePlan)
    }
  }

  /**
   * Follows the same two-pass pattern as OnAlternativePlan, delegating to
   * CurrentPlanImpl_ResponseAdapter after its own __typename read.
   */
  object OnCurrentPlan : Adapter<com.norrivan.epix.now.fragment.Plan.OnCurrentPlan> {
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.Plan.OnCurrentPlan {
      var __typename: String? = null
      while (true) {
        when(reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      reader.rewind()
      val currentPlan =
          CurrentPlanImpl_ResponseAdapter.CurrentPlan.fromJson(reader, customScalarAdapters)
      return com.norrivan.epix.now.fragment.Plan.OnCurrentPlan(
        __typename = __typename ?: missingField(reader, "__typename"),
        currentPlan = currentPlan
        )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.Plan.OnCurrentPlan
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // Writes the current-plan fields straight after __typename without opening a new object, so
      // they share the caller's open object.
      CurrentPlanImpl_ResponseAdapter.CurrentPlan.toJson(writer, customScalarAdapters,
          value.currentPlan)
    }
  }
}
