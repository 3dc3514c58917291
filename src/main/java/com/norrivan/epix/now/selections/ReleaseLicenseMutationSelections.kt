/*
 * Describes the selection tree for a mutation that calls the ovxLicenseRelease field with the id
 * variable and reads back only status.
 */
package com.norrivan.epix.now.selections

import com.apollographql.apollo.api.CompiledArgument
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.CompiledVariable
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.Mutation
import com.norrivan.epix.now.type.OvxLicense

@Suppress(
  "NAME_SHADOWING",
  "unused"
)
object ReleaseLicenseMutationSelections {
  /**
   * status is nullable, and so is the OvxLicense result itself, so a null at either level parses
   * without error.
   */
  private val __ovxLicenseRelease = listOf(
    CompiledField.Builder(
      name = "status",
      type = GraphQLString.type
    ).build()
  )

  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "ovxLicenseRelease",
      type = OvxLicense.type
    ).arguments(listOf(
      CompiledArgument.Builder(
        Mutation.__ovxLicenseRelease_id
      ).value(CompiledVariable("id"))
            .build()
    )).selections(__ovxLicenseRelease).build()
  )
}
