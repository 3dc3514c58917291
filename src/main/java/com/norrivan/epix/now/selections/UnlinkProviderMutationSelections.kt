/*
 * Describes the unlinkProvider mutation's response shape: one nullable SuccessResult field from
 * which only __typename is selected. A reply therefore carries either null or the result's type
 * name and nothing more.
 */
package com.norrivan.epix.now.selections

import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.SuccessResult

object UnlinkProviderMutationSelections {
  private val unlinkProvider: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    )
    .build()
  )

  private val root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "unlinkProvider",
      type = SuccessResult.type
    )
    .selections(unlinkProvider)
    .build()
  )

  val __root: List<CompiledSelection>
    get() = root
}
