/*
 * Wraps the ReleaseLicense GraphQL mutation, which takes one required string id and asks for the
 * status of ovxLicenseRelease. The runtime sends OPERATION_DOCUMENT with variables written by
 * serializeVariables, then reads the reply through adapter() into Data. As a data class, two
 * instances are equal when their ids match.
 */
package com.norrivan.epix.now

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.adapter.ReleaseLicenseMutation_ResponseAdapter
import com.norrivan.epix.now.adapter.ReleaseLicenseMutation_VariablesAdapter
import com.norrivan.epix.now.selections.ReleaseLicenseMutationSelections

data class ReleaseLicenseMutation(
  val id: String
) : Mutation<ReleaseLicenseMutation.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
      withDefaultValues: Boolean) {
    // Passes this instance to the variables adapter so that id can fill the document's $id
    // variable.
    ReleaseLicenseMutation_VariablesAdapter.serializeVariables(writer, this, customScalarAdapters,
        withDefaultValues)
  }

  override fun adapter(): Adapter<Data> = ReleaseLicenseMutation_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder("data", type = com.norrivan.epix.now.type.Mutation.type)
      .selections(ReleaseLicenseMutationSelections.__root)
      .build()

  companion object {
    const val OPERATION_ID: String =
        "5fc9f72a9ece302e87f1383bfd527d18892e3b5cb1eb075077525ffa7d937b42"

    const val OPERATION_NAME: String = "ReleaseLicense"

    val OPERATION_DOCUMENT: String
      get() =
          "mutation ReleaseLicense(${'$'}id: String!) { ovxLicenseRelease(id: ${'$'}id) { status } }"
  }

  /**
   * Both ovxLicenseRelease and its status are nullable, so callers must handle a missing result as
   * well as a missing status.
   */
  data class Data(
    val ovxLicenseRelease: OvxLicenseRelease?
  ) : Mutation.Data

  data class OvxLicenseRelease(
    val status: String?
  )
}
