/*
 * Describes the selection tree for the requestAccountDeletion mutation, which takes no arguments
 * and returns a nullable result resolved through __typename.
 */
package com.norrivan.epix.now.selections

import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.fragment.selections.RequestAccountDeletionUnionSelections
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.RequestAccountDeletion

@Suppress(
  "NAME_SHADOWING",
  "unused"
)
object RequestAccountDeletionMutationSelections {
  /**
   * The fragment covers FailResult and Success. Selecting __typename tells the reader which of the
   * two came back, and the shared RequestAccountDeletionUnionSelections.__root supplies the
   * fields.
   */
  private val __requestAccountDeletion = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
      typeCondition = "RequestAccountDeletion",
      possibleTypes = listOf("FailResult", "Success")
    ).selections(RequestAccountDeletionUnionSelections.__root).build()
  )

  /**
   * Unlike the root in the preview query, this field is nullable, so a null mutation result
   * parses.
   */
  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "requestAccountDeletion",
      type = RequestAccountDeletion.type
    ).selections(__requestAccountDeletion).build()
  )
}
