/*
 * Converts the JSON response of AccountInfoQuery into its Kotlin model and back, with one adapter
 * object per level of nesting. Data holds accountInfo, AccountInfo holds an optional list of
 * RequiredAction, and each RequiredAction holds five required fields. Each fromJson takes names in
 * whatever order the reader yields them and matches them by their index in RESPONSE_NAMES. The
 * loop ends on any result that is not one of those indices. Nested objects go through obj(), which
 * opens and closes the JSON object around the inner adapter. Each toJson writes fields in a fixed
 * order, whatever order they arrived in.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.AccountInfoQuery
import com.norrivan.epix.now.type.AccountInfoRequiredUserActionTypeEnum
import com.norrivan.epix.now.type.adapter.AccountInfoRequiredUserActionTypeEnum_ResponseAdapter

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RedundantVisibilityModifier", "RedundantUnitReturnType", "IncorrectFormatting", "LocalVariableName",
    "MemberVisibilityCanBePrivate", "UNUSED_VARIABLE")
public object AccountInfoQuery_ResponseAdapter {
  public object Data : Adapter<AccountInfoQuery.Data> {
    /**
     * The when branches match on position in this list, so reordering or inserting names without
     * renumbering the branches would assign values to the wrong fields.
     */
    public val RESPONSE_NAMES: List<String> = listOf("accountInfo")

    public override fun fromJson(reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters): AccountInfoQuery.Data {
      // The variable stays null until the field is seen. If the loop ends without it, the parse
      // fails through missingField instead of building Data.
      var _accountInfo: AccountInfoQuery.AccountInfo? = null
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // If the name appears twice, the later value overwrites the earlier one.
          0 -> _accountInfo = AccountInfo.obj().fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      return AccountInfoQuery.Data(
        accountInfo = _accountInfo ?: missingField(reader, "accountInfo")
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AccountInfoQuery.Data,
    ) {
      writer.name("accountInfo")
      AccountInfo.obj().toJson(writer, customScalarAdapters, value.accountInfo)
    }
  }

  public object AccountInfo : Adapter<AccountInfoQuery.AccountInfo> {
    public val RESPONSE_NAMES: List<String> = listOf("requiredActions")

    public override fun fromJson(reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters): AccountInfoQuery.AccountInfo {
      // Unlike accountInfo in Data, this field gets no missingField check. An absent field and a
      // JSON null both end up as requiredActions = null.
      var _requiredActions: List<AccountInfoQuery.RequiredAction>? = null
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // nullable() wraps list(), so the list as a whole may be null but each element must be a
          // RequiredAction object. For example, {"requiredActions": []} gives an empty list and
          // {"requiredActions": null} gives null.
          0 -> _requiredActions =
              RequiredAction.obj().list().nullable().fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      return AccountInfoQuery.AccountInfo(
        requiredActions = _requiredActions
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AccountInfoQuery.AccountInfo,
    ) {
      writer.name("requiredActions")
      RequiredAction.obj().list().nullable().toJson(writer, customScalarAdapters,
          value.requiredActions)
    }
  }

  public object RequiredAction : Adapter<AccountInfoQuery.RequiredAction> {
    /**
     * Indices 0 to 4 map to __typename, type, title, description and cta in the branches below.
     */
    public val RESPONSE_NAMES: List<String> = listOf("__typename", "type", "title", "description",
        "cta")

    public override fun fromJson(reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters): AccountInfoQuery.RequiredAction {
      // These locals are nullable only to detect absence; all five are required in the built
      // RequiredAction.
      var __typename: String? = null
      var type: AccountInfoRequiredUserActionTypeEnum? = null
      var title: String? = null
      var description: String? = null
      var cta: String? = null
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> type =
              AccountInfoRequiredUserActionTypeEnum_ResponseAdapter.fromJson(reader, customScalarAdapters)
          2 -> title = StringAdapter.fromJson(reader, customScalarAdapters)
          3 -> description = StringAdapter.fromJson(reader, customScalarAdapters)
          4 -> cta = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      // Each missing field is reported by its own name. For example, an object with every field
      // but cta fails with missingField(reader, "cta").
      return AccountInfoQuery.RequiredAction(
        __typename = __typename ?: missingField(reader, "__typename"),
        type = type ?: missingField(reader, "type"),
        title = title ?: missingField(reader, "title"),
        description = description ?: missingField(reader, "description"),
        cta = cta ?: missingField(reader, "cta")
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AccountInfoQuery.RequiredAction,
    ) {
      // __typename is written back like any other field, so a round trip keeps it.
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      writer.name("type")
      AccountInfoRequiredUserActionTypeEnum_ResponseAdapter.toJson(writer, customScalarAdapters,
          value.type)
      writer.name("title")
      StringAdapter.toJson(writer, customScalarAdapters, value.title)
      writer.name("description")
      StringAdapter.toJson(writer, customScalarAdapters, value.description)
      writer.name("cta")
      StringAdapter.toJson(writer, customScalarAdapters, value.cta)
    }
  }
}
