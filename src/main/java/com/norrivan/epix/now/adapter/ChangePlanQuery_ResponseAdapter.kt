/*
 * Converts the JSON response of the plan-change query into ChangePlanQuery.Data and back. Data
 * reads a required "subscription" object, and Subscription reads two required children,
 * "planChange" and "canCancelSubscription". PlanChange combines its own "__typename" and "cta"
 * fields with a fragment that PlanChangeImpl_ResponseAdapter parses from the same JSON object. For
 * that reason PlanChange is wrapped with obj(true), which buffers the object so it can be read
 * twice. CanCancelSubscription unwraps a single required boolean stored under "value".
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.BooleanAdapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.ChangePlanQuery
import com.norrivan.epix.now.fragment.PlanChangeImpl_ResponseAdapter

object ChangePlanQuery_ResponseAdapter {
  /**
   * @return [Data]
   */
  public object Data : Adapter<ChangePlanQuery.Data> {
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        ChangePlanQuery.Data {
      var _subscription: ChangePlanQuery.Subscription? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _subscription = Subscription.obj().fromJson(reader,
              customScalarAdapters)
          else -> break
        }
      }
      return ChangePlanQuery.Data(
        subscription = _subscription ?: missingField(reader, "subscription")
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: ChangePlanQuery.Data,
    ) {
      writer.name("subscription")
      Subscription.obj().toJson(writer, customScalarAdapters,
          value.subscription)
    }

    public val RESPONSE_NAMES: List<String> = listOf("subscription")
  }

  /**
   * @return [Subscription]
   */
  public object Subscription : Adapter<ChangePlanQuery.Subscription> {
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        ChangePlanQuery.Subscription {
      var _planChange: ChangePlanQuery.PlanChange? = null
      var _canCancelSubscription: ChangePlanQuery.CanCancelSubscription? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj(true) buffers the whole planChange object. The reader.rewind call in
          // PlanChange.fromJson relies on this buffering to read the object a second time for the
          // fragment.
          0 -> _planChange = PlanChange.obj(true).fromJson(reader, customScalarAdapters)
          1 -> _canCancelSubscription = CanCancelSubscription.obj().fromJson(reader,
              customScalarAdapters)
          else -> break
        }
      }
      // Both children are required and are checked in this order. If both are missing, the error
      // names planChange.
      return ChangePlanQuery.Subscription(
        planChange = _planChange ?: missingField(reader, "planChange"),
        canCancelSubscription = _canCancelSubscription
            ?: missingField(reader, "canCancelSubscription")
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: ChangePlanQuery.Subscription,
    ) {
      writer.name("planChange")
      // The same buffered wrapper is used when writing, so the direct fields and the fragment
      // fields end up in one planChange JSON object.
      PlanChange.obj(true).toJson(writer, customScalarAdapters, value.planChange)
      writer.name("canCancelSubscription")
      CanCancelSubscription.obj().toJson(writer, customScalarAdapters,
          value.canCancelSubscription)
    }

    public val RESPONSE_NAMES: List<String> = listOf("planChange", "canCancelSubscription")
  }

  /**
   * @return [PlanChange]
   */
  public object PlanChange : Adapter<ChangePlanQuery.PlanChange> {
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        ChangePlanQuery.PlanChange {
      var __typename: String? = null
      var cta: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> cta = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // The first pass read only __typename and cta. rewind moves the buffered reader back to the
      // start of the planChange object, so the fragment adapter reads it from its first field.
      reader.rewind()
      val __fragment =
          PlanChangeImpl_ResponseAdapter.PlanChange.fromJson(reader, customScalarAdapters)
      // __typename and cta are checked only after the fragment is parsed. A failure inside the
      // fragment adapter therefore shows up before any missing-field error from this constructor.
      return ChangePlanQuery.PlanChange(
        __typename = __typename ?: missingField(reader, "__typename"),
        cta = cta ?: missingField(reader, "cta"),
        planChange = __fragment
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: ChangePlanQuery.PlanChange,
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      writer.name("cta")
      StringAdapter.toJson(writer, customScalarAdapters, value.cta)

      // The fragment's fields are written into the same JSON object right after __typename and
      // cta, with no name of their own, so the output stays one flat object.
      PlanChangeImpl_ResponseAdapter.PlanChange.toJson(writer, customScalarAdapters,
          value.planChange)
    }

    /**
     * Lists only the fields this selection reads directly. The fragment's own fields are read in
     * the second pass after rewind.
     */
    public val RESPONSE_NAMES: List<String> = listOf("__typename", "cta")
  }

  /**
   * @return [CanCancelSubscription]
   */
  public object CanCancelSubscription : Adapter<ChangePlanQuery.CanCancelSubscription> {
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        ChangePlanQuery.CanCancelSubscription {
      var _value: Boolean? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _value = BooleanAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // For example, {"value": true} yields CanCancelSubscription(value = true), while an object
      // without "value" fails through missingField.
      return ChangePlanQuery.CanCancelSubscription(
        value = _value ?: missingField(reader, "value")
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: ChangePlanQuery.CanCancelSubscription,
    ) {
      writer.name("value")
      BooleanAdapter.toJson(writer, customScalarAdapters, value.value)
    }

    public val RESPONSE_NAMES: List<String> = listOf("value")
  }
}
