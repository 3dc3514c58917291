/*
 * Describes the AccountInfo GraphQL query for Apollo. The document text, operation ID and name,
 * response adapter and root field all live in the companion object, and the instance methods just
 * return them. The query takes no variables, so every instance is interchangeable and
 * serializeVariables writes nothing. Responses parse into Data, which holds an AccountInfo whose
 * requiredActions list may be null; each entry carries a type enum and display text.
 */
package com.norrivan.epix.now

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.ExecutableDefinition
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.adapter.AccountInfoQuery_ResponseAdapter
import com.norrivan.epix.now.selections.AccountInfoQuerySelections
import com.norrivan.epix.now.type.AccountInfoRequiredUserActionTypeEnum

class AccountInfoQuery() : Query<AccountInfoQuery.Data> {
  /**
   * With no variables, any two AccountInfoQuery instances are equal, and hashCode uses the class
   * so it stays consistent with equals.
   */
  override fun equals(other: Any?): Boolean = other != null && this::class == other::class

  override fun hashCode(): Int = this::class.hashCode()

  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun adapter(): Adapter<Data> = ADAPTER

  override fun rootField(): CompiledField = ROOT_FIELD

  override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    withDefaultValues: Boolean,
  ) {
  }

  companion object : ExecutableDefinition<AccountInfoQuery.Data> {
    const val OPERATION_ID: String = "81b3afbfdfd52bf35f875ad055c295f2d7a812c0b849920562512d85604b5404"

    val OPERATION_DOCUMENT: String = "query AccountInfo { accountInfo { requiredActions { __typename type title description cta } } }"

    const val OPERATION_NAME: String = "AccountInfo"

    override val ADAPTER: Adapter<AccountInfoQuery.Data> = AccountInfoQuery_ResponseAdapter.Data.obj()

    override val ROOT_FIELD: CompiledField = CompiledField.Builder(
      name = "data",
      type = com.norrivan.epix.now.type.Query.type
    ).selections(AccountInfoQuerySelections.__root).build()
  }

  data class Data(
    val accountInfo: AccountInfo,
  ) : Query.Data

  /**
   * requiredActions may be null as well as empty, so callers must handle both cases.
   */
  data class AccountInfo(
    val requiredActions: List<RequiredAction>?,
  )

  data class RequiredAction(
    val __typename: String,
    val type: AccountInfoRequiredUserActionTypeEnum,
    val title: String,
    val description: String,
    val cta: String,
  )
}
