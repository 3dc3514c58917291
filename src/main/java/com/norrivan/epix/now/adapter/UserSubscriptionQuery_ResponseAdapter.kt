/*
 * Converts the JSON response of UserSubscriptionQuery into its model classes and writes those
 * models back out as JSON. Each nested object reads one level of fields and hands nested objects
 * down to the adapter below it: Data holds UserSubscription, which holds StatusMessage, a list of
 * Field, and ChangePlanResult. Below Field sit Value and Action. Each reader loops over selectName
 * until it stops returning a known index, then checks the required fields. Value and
 * ChangePlanResult read `__typename` first, then rewind the reader to parse an inline fragment
 * when the type matches, so they are always wrapped with obj(true). The adapters keep no state
 * between calls; every fromJson works only on its own local variables.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.NullableStringAdapter
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.evaluate
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.obj
import com.apollographql.apollo.api.possibleTypes
import com.norrivan.epix.now.UserSubscriptionQuery
import com.norrivan.epix.now.type.SubscriptionActionTypeEnum
import com.norrivan.epix.now.type.adapter.SubscriptionActionTypeEnum_ResponseAdapter

/**
 * Groups one Adapter object per selection set of the query, and each adapter refers to its
 * siblings through this qualified name.
 */
object UserSubscriptionQuery_ResponseAdapter {
    /**
     * Reads the top-level data object, whose single `userSubscription` field must be present and
     * non-null.
     */
    object Data : Adapter<UserSubscriptionQuery.Data> {
        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UserSubscriptionQuery.Data {
            var _userSubscription: UserSubscriptionQuery.UserSubscription? = null
            // Each index that selectName returns is a position in RESPONSE_NAMES, so the when
            // branches and that list must keep the same order. Any result without a branch ends
            // the loop.
            ___loop@ while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    0 -> _userSubscription = UserSubscriptionQuery_ResponseAdapter.UserSubscription.obj().fromJson(reader, customScalarAdapters)
                    else -> break@___loop
                }
            }
            // Without this check, a response lacking `userSubscription` would fail at the !! below
            // with a bare NullPointerException instead of a missing-field error that names the
            // field.
            if (_userSubscription == null) {
                missingField(reader, "userSubscription")
            }
            return UserSubscriptionQuery.Data(
                userSubscription = _userSubscription!!
            )
        }

        /**
         * Writes only the field name and value pairs. The obj() wrapper that calls this adapter
         * opens and closes the surrounding JSON object, as the calls on the nested adapters here
         * show.
         */
        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UserSubscriptionQuery.Data) {
            writer.name("userSubscription")
            UserSubscriptionQuery_ResponseAdapter.UserSubscription.obj().toJson(writer, customScalarAdapters, value.userSubscription)
        }

        /**
         * Lists the JSON keys in the order that matches the when branches of fromJson. Reordering
         * or inserting an entry shifts the indices and sends values to the wrong variables.
         */
        val RESPONSE_NAMES: List<String> = listOf(
            "userSubscription",
        )
    }

    /**
     * Of its four fields, only `__typename` is required. `statusMessage`, `fields` and
     * `changePlanResult` stay null when they are absent or explicitly null.
     */
    object UserSubscription : Adapter<UserSubscriptionQuery.UserSubscription> {
        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UserSubscriptionQuery.UserSubscription {
            var _statusMessage: UserSubscriptionQuery.StatusMessage? = null
            var _typename: String? = null
            var _fields: List<UserSubscriptionQuery.Field>? = null
            var _changePlanResult: UserSubscriptionQuery.ChangePlanResult? = null
            ___loop@ while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    // nullable() lets an explicit JSON null through as null instead of handing it
                    // to the object adapter.
                    0 -> _statusMessage = UserSubscriptionQuery_ResponseAdapter.StatusMessage.obj().nullable().fromJson(reader, customScalarAdapters)
                    1 -> _typename = StringAdapter.fromJson(reader, customScalarAdapters)
                    // Wrapping is applied inside out: obj() reads each Field object, list() reads
                    // the array of them, and nullable() allows the whole array to be null. The
                    // list elements themselves are not nullable.
                    2 -> _fields = UserSubscriptionQuery_ResponseAdapter.Field.obj().list().nullable().fromJson(reader, customScalarAdapters)
                    // obj(true) buffers the object, which ChangePlanResult needs because its
                    // fromJson rewinds the reader to parse the PlanChangeNotSupported fragment.
                    3 -> _changePlanResult = UserSubscriptionQuery_ResponseAdapter.ChangePlanResult.obj(true).nullable().fromJson(reader, customScalarAdapters)
                    else -> break@___loop
                }
            }
            // The `__typename` check is the only required-field check here, because the other
            // three fields are declared nullable in the model.
            if (_typename == null) {
                missingField(reader, "__typename")
            }
            return UserSubscriptionQuery.UserSubscription(
                statusMessage = _statusMessage,
                __typename = _typename!!,
                fields = _fields,
                changePlanResult = _changePlanResult
            )
        }

        /**
         * Writes every key, even when its value is null. A null `fields` is written as a JSON
         * null, not left out.
         */
        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UserSubscriptionQuery.UserSubscription) {
            writer.name("statusMessage")
            UserSubscriptionQuery_ResponseAdapter.StatusMessage.obj().nullable().toJson(writer, customScalarAdapters, value.statusMessage)
            writer.name("__typename")
            StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
            writer.name("fields")
            UserSubscriptionQuery_ResponseAdapter.Field.obj().list().nullable().toJson(writer, customScalarAdapters, value.fields)
            writer.name("changePlanResult")
            UserSubscriptionQuery_ResponseAdapter.ChangePlanResult.obj(true).nullable().toJson(writer, customScalarAdapters, value.changePlanResult)
        }

        /**
         * The positions here match the when branches above: 0 statusMessage, 1 `__typename`, 2
         * fields, 3 changePlanResult.
         */
        val RESPONSE_NAMES: List<String> = listOf(
            "statusMessage",
            "__typename",
            "fields",
            "changePlanResult",
        )
    }

    /**
     * Reads a status object in which `message` is required and `providerName` may be absent or
     * null.
     */
    object StatusMessage : Adapter<UserSubscriptionQuery.StatusMessage> {
        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UserSubscriptionQuery.StatusMessage {
            var _message: String? = null
            var _providerName: String? = null
            ___loop@ while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    0 -> _message = StringAdapter.fromJson(reader, customScalarAdapters)
                    // NullableStringAdapter accepts a JSON null, while StringAdapter on `message`
                    // does not.
                    1 -> _providerName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                    else -> break@___loop
                }
            }
            // If `message` is absent, the error names it. If `providerName` is absent, it is left
            // null.
            if (_message == null) {
                missingField(reader, "message")
            }
            return UserSubscriptionQuery.StatusMessage(
                message = _message!!,
                providerName = _providerName
            )
        }

        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UserSubscriptionQuery.StatusMessage) {
            writer.name("message")
            StringAdapter.toJson(writer, customScalarAdapters, value.message)
            writer.name("providerName")
            NullableStringAdapter.toJson(writer, customScalarAdapters, value.providerName)
        }

        val RESPONSE_NAMES: List<String> = listOf(
            "message",
            "providerName",
        )
    }

    /**
     * Reads one entry of the `fields` array. `__typename`, `label` and `value` are required, and
     * `action` is optional.
     */
    object Field : Adapter<UserSubscriptionQuery.Field> {
        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UserSubscriptionQuery.Field {
            var _typename: String? = null
            var _label: String? = null
            var _value: UserSubscriptionQuery.Value? = null
            var _action: UserSubscriptionQuery.Action? = null
            ___loop@ while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    0 -> _typename = StringAdapter.fromJson(reader, customScalarAdapters)
                    1 -> _label = StringAdapter.fromJson(reader, customScalarAdapters)
                    // Value is read with obj(true) because its fromJson calls reader.rewind(),
                    // which works only on a buffered object.
                    2 -> _value = UserSubscriptionQuery_ResponseAdapter.Value.obj(true).fromJson(reader, customScalarAdapters)
                    // An absent or null `action` leaves _action null, and the Field is still
                    // built.
                    3 -> _action = UserSubscriptionQuery_ResponseAdapter.Action.obj().nullable().fromJson(reader, customScalarAdapters)
                    else -> break@___loop
                }
            }
            // The three checks run in the order typename, label, value, so when several fields are
            // missing, the error names the first one in that order.
            if (_typename == null) {
                missingField(reader, "__typename")
            }
            if (_label == null) {
                missingField(reader, "label")
            }
            if (_value == null) {
                missingField(reader, "value")
            }
            return UserSubscriptionQuery.Field(
                __typename = _typename!!,
                label = _label!!,
                value = _value!!,
                action = _action
            )
        }

        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UserSubscriptionQuery.Field) {
            writer.name("__typename")
            StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
            writer.name("label")
            StringAdapter.toJson(writer, customScalarAdapters, value.label)
            writer.name("value")
            // The Value adapter in toJson is wrapped with obj(true) to match fromJson. It writes
            // `__typename` and then, when present, the fragment's fields into the same object.
            UserSubscriptionQuery_ResponseAdapter.Value.obj(true).toJson(writer, customScalarAdapters, value.value)
            writer.name("action")
            UserSubscriptionQuery_ResponseAdapter.Action.obj().nullable().toJson(writer, customScalarAdapters, value.action)
        }

        val RESPONSE_NAMES: List<String> = listOf(
            "__typename",
            "label",
            "value",
            "action",
        )
    }

    /**
     * Reads a polymorphic value in two passes. The first pass collects only `__typename`. The
     * second pass, taken only when the type matches, rewinds the reader and parses the
     * SubscriptionFieldStringValue fragment from the same object.
     */
    object Value : Adapter<UserSubscriptionQuery.Value> {
        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UserSubscriptionQuery.Value {
            var _onSubscriptionFieldStringValue: UserSubscriptionQuery.OnSubscriptionFieldStringValue? = null
            var __typename: String? = null
            ___loop@ while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
                    else -> break@___loop
                }
            }
            // `__typename` is needed to choose the fragment, so its absence raises an
            // IllegalStateException right away instead of going through missingField.
            if (__typename == null) {
                throw IllegalStateException("__typename was not found")
            }
            // possibleTypes builds a condition that holds only when the type name is in its list.
            // For example, `__typename` "SubscriptionFieldStringValue" parses the fragment, and
            // any other name leaves onSubscriptionFieldStringValue null.
            if (possibleTypes("SubscriptionFieldStringValue").evaluate(customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
                // Rewinding returns to the start of the buffered object, so the fragment adapter
                // can read `__typename` and `text` again from the beginning.
                reader.rewind()
                _onSubscriptionFieldStringValue = OnSubscriptionFieldStringValue.fromJson(reader, customScalarAdapters)
            }
            return UserSubscriptionQuery.Value(
                __typename = __typename,
                onSubscriptionFieldStringValue = _onSubscriptionFieldStringValue
            )
        }

        /**
         * The fragment, when present, is written into the same JSON object after `__typename`, not
         * as a nested object.
         */
        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UserSubscriptionQuery.Value) {
            writer.name("__typename")
            StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
            if (value.onSubscriptionFieldStringValue != null) {
                OnSubscriptionFieldStringValue.toJson(writer, customScalarAdapters, value.onSubscriptionFieldStringValue!!)
            }
        }

        val RESPONSE_NAMES: List<String> = listOf(
            "__typename",
        )
    }

    /**
     * Reads the fields of the SubscriptionFieldStringValue fragment from an object that Value has
     * already rewound. Both `__typename` and `text` are required.
     */
    object OnSubscriptionFieldStringValue : Adapter<UserSubscriptionQuery.OnSubscriptionFieldStringValue> {
        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UserSubscriptionQuery.OnSubscriptionFieldStringValue {
            var _typename: String? = null
            var _text: String? = null
            ___loop@ while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    0 -> _typename = StringAdapter.fromJson(reader, customScalarAdapters)
                    1 -> _text = StringAdapter.fromJson(reader, customScalarAdapters)
                    else -> break@___loop
                }
            }
            if (_typename == null) {
                missingField(reader, "__typename")
            }
            // `text` must be present whenever this fragment is parsed. A value whose type matches
            // but has no text therefore fails the whole response.
            if (_text == null) {
                missingField(reader, "text")
            }
            return UserSubscriptionQuery.OnSubscriptionFieldStringValue(
                __typename = _typename!!,
                text = _text!!
            )
        }

        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UserSubscriptionQuery.OnSubscriptionFieldStringValue) {
            writer.name("__typename")
            StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
            writer.name("text")
            StringAdapter.toJson(writer, customScalarAdapters, value.text)
        }

        val RESPONSE_NAMES: List<String> = listOf(
            "__typename",
            "text",
        )
    }

    /**
     * Reads an optional action attached to a Field. `__typename`, `type` and `label` are required,
     * and `message` may be null.
     */
    object Action : Adapter<UserSubscriptionQuery.Action> {
        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UserSubscriptionQuery.Action {
            var _typename: String? = null
            var _type: SubscriptionActionTypeEnum? = null
            var _label: String? = null
            var _message: String? = null
            ___loop@ while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    0 -> _typename = StringAdapter.fromJson(reader, customScalarAdapters)
                    // The enum adapter turns the JSON string into a SubscriptionActionTypeEnum
                    // value.
                    1 -> _type = SubscriptionActionTypeEnum_ResponseAdapter.fromJson(reader, customScalarAdapters)
                    2 -> _label = StringAdapter.fromJson(reader, customScalarAdapters)
                    3 -> _message = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                    else -> break@___loop
                }
            }
            if (_typename == null) {
                missingField(reader, "__typename")
            }
            // The required fields are checked in the order typename, type, label. `message` is not
            // checked, so it stays null when absent.
            if (_type == null) {
                missingField(reader, "type")
            }
            if (_label == null) {
                missingField(reader, "label")
            }
            return UserSubscriptionQuery.Action(
                __typename = _typename!!,
                type = _type!!,
                label = _label!!,
                message = _message
            )
        }

        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UserSubscriptionQuery.Action) {
            writer.name("__typename")
            StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
            writer.name("type")
            // type is written back through the same enum adapter that read it, so the round trip
            // keeps its JSON string form.
            SubscriptionActionTypeEnum_ResponseAdapter.toJson(writer, customScalarAdapters, value.type)
            writer.name("label")
            StringAdapter.toJson(writer, customScalarAdapters, value.label)
            writer.name("message")
            NullableStringAdapter.toJson(writer, customScalarAdapters, value.message)
        }

        val RESPONSE_NAMES: List<String> = listOf(
            "__typename",
            "type",
            "label",
            "message",
        )
    }

    /**
     * Reads the plan-change result. It collects `__typename` and `cta` in the first pass, then
     * rewinds to parse the PlanChangeNotSupported fragment when the type matches.
     */
    object ChangePlanResult : Adapter<UserSubscriptionQuery.ChangePlanResult> {
        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UserSubscriptionQuery.ChangePlanResult {
            var _onPlanChangeNotSupported: UserSubscriptionQuery.OnPlanChangeNotSupported? = null
            var __typename: String? = null
            var _cta: String? = null
            ___loop@ while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
                    1 -> _cta = StringAdapter.fromJson(reader, customScalarAdapters)
                    else -> break@___loop
                }
            }
            if (__typename == null) {
                // The fragment check below cannot run without a type name, so this fails at once
                // with IllegalStateException.
                throw IllegalStateException("__typename was not found")
            }
            // The fragment is parsed only for `__typename` "PlanChangeNotSupported". For any other
            // type, onPlanChangeNotSupported stays null while `cta` is still kept.
            if (possibleTypes("PlanChangeNotSupported").evaluate(customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
                reader.rewind()
                _onPlanChangeNotSupported = OnPlanChangeNotSupported.fromJson(reader, customScalarAdapters)
            }
            // The `cta` check comes after the fragment parse but uses the value collected in the
            // first pass. `cta` is required whether or not the fragment matched.
            if (_cta == null) {
                missingField(reader, "cta")
            }
            return UserSubscriptionQuery.ChangePlanResult(
                __typename = __typename,
                cta = _cta!!,
                onPlanChangeNotSupported = _onPlanChangeNotSupported
            )
        }

        /**
         * `__typename` and `cta` are always written. The fragment's `reason` is added to the same
         * object only when onPlanChangeNotSupported is non-null.
         */
        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UserSubscriptionQuery.ChangePlanResult) {
            writer.name("__typename")
            StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
            writer.name("cta")
            StringAdapter.toJson(writer, customScalarAdapters, value.cta)
            if (value.onPlanChangeNotSupported != null) {
                OnPlanChangeNotSupported.toJson(writer, customScalarAdapters, value.onPlanChangeNotSupported!!)
            }
        }

        val RESPONSE_NAMES: List<String> = listOf(
            "__typename",
            "cta",
        )
    }

    /**
     * Reads the PlanChangeNotSupported fragment after ChangePlanResult has rewound the reader.
     * `reason` is its only field and is required.
     */
    object OnPlanChangeNotSupported : Adapter<UserSubscriptionQuery.OnPlanChangeNotSupported> {
        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UserSubscriptionQuery.OnPlanChangeNotSupported {
            var _reason: String? = null
            ___loop@ while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    0 -> _reason = StringAdapter.fromJson(reader, customScalarAdapters)
                    else -> break@___loop
                }
            }
            // The fragment is parsed only after its type has matched, yet a missing `reason` still
            // fails the whole response.
            if (_reason == null) {
                missingField(reader, "reason")
            }
            return UserSubscriptionQuery.OnPlanChangeNotSupported(
                reason = _reason!!
            )
        }

        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UserSubscriptionQuery.OnPlanChangeNotSupported) {
            writer.name("reason")
            StringAdapter.toJson(writer, customScalarAdapters, value.reason)
        }

        /**
         * Contains a single name, so selectName returns index 0 only for `reason`.
         */
        val RESPONSE_NAMES: List<String> = listOf(
            "reason",
        )
    }
}
