/*
 * Wraps the parameterless RequestAccountDeletion GraphQL mutation for the Apollo runtime. The
 * companion object supplies the identifier, name and document text, rootField() gives the
 * selection tree under "data", and adapter() parses the reply into Data. The result's __typename
 * tells which branch of RequestAccountDeletionUnion applies: a Success carries a title, a
 * disclaimer and a primary action cta, and a FailResult carries a reason.
 */
package com.norrivan.epix.now

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.adapter.RequestAccountDeletionMutation_ResponseAdapter
import com.norrivan.epix.now.fragment.RequestAccountDeletionUnion
import com.norrivan.epix.now.selections.RequestAccountDeletionMutationSelections

class RequestAccountDeletionMutation : Mutation<RequestAccountDeletionMutation.Data> {
  /**
   * The class has no fields, so every instance equals every other. hashCode uses the class alone
   * so that it stays consistent with equals.
   */
  override fun equals(other: Any?): Boolean = other != null && other::class == this::class

  override fun hashCode(): Int = this::class.hashCode()

  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun adapter(): Adapter<Data> = RequestAccountDeletionMutation_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder("data", type =
      com.norrivan.epix.now.type.Mutation.type)
      .selections(RequestAccountDeletionMutationSelections.__root)
      .build()

  /**
   * Empty because the mutation declares no variables.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
      withDefaultValues: Boolean) {
  }

  companion object {
    const val OPERATION_ID: String =
        "bdbc9cc286ae7bcf108c0d52b50a190435fc883911bf2a4ad5facab739782d8a"

    const val OPERATION_NAME: String = "RequestAccountDeletion"

    /**
     * Unlike the preview query, the Success fragment's primaryAction selects only cta, with no
     * type.
     */
    val OPERATION_DOCUMENT: String
      get() =
          "mutation RequestAccountDeletion { requestAccountDeletion { __typename ...RequestAccountDeletionUnion } }  fragment Success on Success { __typename title disclaimer primaryAction { cta } }  fragment FailResult on FailResult { __typename reason }  fragment RequestAccountDeletionUnion on RequestAccountDeletion { __typename ... on Success { __typename ...Success } ... on FailResult { __typename ...FailResult } }"
  }

  /**
   * Unlike previewAccountDeletion in the query, this field is nullable. A null result must
   * therefore be handled apart from a FailResult.
   */
  data class Data(
    val requestAccountDeletion: RequestAccountDeletion?
  ) : Mutation.Data

  data class RequestAccountDeletion(
    val __typename: String,
    val requestAccountDeletionUnion: RequestAccountDeletionUnion
  )
}
