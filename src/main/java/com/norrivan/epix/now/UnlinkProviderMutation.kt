/*
 * Describes the UnlinkProvider GraphQL mutation, which takes no variables. It selects only
 * __typename, so the parsed Data mainly tells whether unlinkProvider came back non-null.
 */
package com.norrivan.epix.now

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.adapter.UnlinkProviderMutation_ResponseAdapter
import com.norrivan.epix.now.selections.UnlinkProviderMutationSelections

class UnlinkProviderMutation : Mutation<UnlinkProviderMutation.Data> {
  /**
   * With no properties, every instance is interchangeable, so equality and hashing depend only on
   * the runtime class.
   */
  override fun equals(other: Any?): Boolean = other != null && other::class == this::class

  override fun hashCode(): Int = this::class.hashCode()

  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  /**
   * Response JSON is read into Data through the generated response adapter wrapped by obj().
   */
  override fun adapter(): Adapter<Data> = UnlinkProviderMutation_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
      name = "data",
      type = com.norrivan.epix.now.type.Mutation.type
  ) 
    .selections(UnlinkProviderMutationSelections.__root)
    .build()

  /**
   * Left empty because the operation declares no variables, so nothing is written to the writer.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
      withDefaultValues: Boolean) {
  }

  data class UnlinkProvider(
    val __typename: String
  )

  /**
   * unlinkProvider is nullable, matching a field that the response may return as null.
   */
  data class Data(
    val unlinkProvider: UnlinkProvider?
  ) : Mutation.Data

  companion object {
    const val OPERATION_ID: String =
        "d807d2201f77cdd13b9383cf713f922f32f316d501aadf28b79e647dc87cdd19"

    const val OPERATION_NAME: String = "UnlinkProvider"

    val OPERATION_DOCUMENT: String =
        "mutation UnlinkProvider { unlinkProvider { __typename } }"
  }
}
