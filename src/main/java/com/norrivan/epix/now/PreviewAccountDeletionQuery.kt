/*
 * Describes the parameterless PreviewAccountDeletion GraphQL query to the Apollo runtime. id(),
 * document() and name() return the companion constants, and rootField() gives the selection tree
 * under "data". adapter() parses the reply into Data, where the __typename of
 * previewAccountDeletion tells which branch of PreviewAccountDeletionUnion the server filled.
 */
package com.norrivan.epix.now

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.adapter.PreviewAccountDeletionQuery_ResponseAdapter
import com.norrivan.epix.now.fragment.PreviewAccountDeletionUnion
import com.norrivan.epix.now.selections.PreviewAccountDeletionQuerySelections

class PreviewAccountDeletionQuery : Query<PreviewAccountDeletionQuery.Data> {
  /**
   * With no properties, all instances are interchangeable, so equality and hashCode depend only on
   * the runtime class and stay consistent with each other.
   */
  override fun equals(other: Any?): Boolean = other != null && other::class == this::class

  override fun hashCode(): Int = this::class.hashCode()

  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun adapter(): Adapter<Data> = PreviewAccountDeletionQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder("data", type = com.norrivan.epix.now.type.Query.type)
      .selections(PreviewAccountDeletionQuerySelections.__root)
      .build()

  /**
   * Writes nothing because the query declares no variables.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
      withDefaultValues: Boolean) {
  }

  companion object {
    const val OPERATION_ID: String =
        "d4f3bf564a5eec9df8d30ce2a24deea8f40c756686ea7853fa7c14e4c4dd33ec"

    const val OPERATION_NAME: String = "PreviewAccountDeletion"

    /**
     * The operation body is followed by its three fragments. The union fragment selects
     * CancelSubscriptionFirst fields or ContinueAccountDeletion fields depending on the concrete
     * type.
     */
    val OPERATION_DOCUMENT: String
      get() =
          "query PreviewAccountDeletion { previewAccountDeletion { __typename ...PreviewAccountDeletionUnion } }  fragment CancelSubscriptionFirst on CancelSubscriptionFirst { __typename title disclaimer primaryAction { cta type } secondaryActions { cta type } }  fragment ContinueAccountDeletion on ContinueAccountDeletion { __typename accountDeletionCopy { title disclaimer primaryAction { type cta } secondaryActions { cta type } } confirmationMessage { title disclaimer primaryAction { type cta } secondaryActions { cta type } } }  fragment PreviewAccountDeletionUnion on PreviewAccountDeletion { __typename ... on CancelSubscriptionFirst { __typename ...CancelSubscriptionFirst } ... on ContinueAccountDeletion { __typename ...ContinueAccountDeletion } }"
  }

  data class Data(
    val previewAccountDeletion: PreviewAccountDeletion
  ) : Query.Data

  /**
   * For example, __typename "ContinueAccountDeletion" pairs with a union holding
   * accountDeletionCopy and confirmationMessage.
   */
  data class PreviewAccountDeletion(
    val __typename: String,
    val previewAccountDeletionUnion: PreviewAccountDeletionUnion
  )
}
