/*
 * Describes the selection tree for a previewAccountDeletion query: a single non-null root field
 * with no arguments, whose abstract result type is resolved through __typename and a shared
 * fragment.
 */
package com.norrivan.epix.now.selections

import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.fragment.selections.PreviewAccountDeletionUnionSelections
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.PreviewAccountDeletion

@Suppress(
  "NAME_SHADOWING",
  "unused"
)
object PreviewAccountDeletionQuerySelections {
  /**
   * possibleTypes limits the fragment to CancelSubscriptionFirst and ContinueAccountDeletion. The
   * fields for both types come from PreviewAccountDeletionUnionSelections.__root.
   */
  private val __previewAccountDeletion = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
      typeCondition = "PreviewAccountDeletion",
      possibleTypes = listOf("CancelSubscriptionFirst", "ContinueAccountDeletion")
    ).selections(PreviewAccountDeletionUnionSelections.__root).build()
  )

  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "previewAccountDeletion",
      type = PreviewAccountDeletion.type.notNull()
    ).selections(__previewAccountDeletion).build()
  )
}
