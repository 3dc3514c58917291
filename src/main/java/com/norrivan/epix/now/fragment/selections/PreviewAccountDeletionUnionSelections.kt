/*
 * Selects the result of an account-deletion preview, which is either CancelSubscriptionFirst or
 * ContinueAccountDeletion. __root asks for __typename and then offers one inline fragment per
 * type, and each one delegates to that type's own selections. Only the fields of the matched type
 * are read.
 */
package com.norrivan.epix.now.fragment.selections

import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.GraphQLString

internal object PreviewAccountDeletionUnionSelections {
  private val __onCancelSubscriptionFirst: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "__typename",
        type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
        typeCondition = "CancelSubscriptionFirst",
        possibleTypes = listOf("CancelSubscriptionFirst")
    ).selections(CancelSubscriptionFirstSelections.__root).build()
  )

  private val __onContinueAccountDeletion: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "__typename",
        type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
        typeCondition = "ContinueAccountDeletion",
        possibleTypes = listOf("ContinueAccountDeletion")
    ).selections(ContinueAccountDeletionSelections.__root).build()
  )

  /**
   * The two branches are tested against __typename. A value of any other type would match neither
   * branch and yield only __typename.
   */
  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "__typename",
        type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
        typeCondition = "CancelSubscriptionFirst",
        possibleTypes = listOf("CancelSubscriptionFirst")
    ).selections(__onCancelSubscriptionFirst).build(),
    CompiledFragment.Builder(
        typeCondition = "ContinueAccountDeletion",
        possibleTypes = listOf("ContinueAccountDeletion")
    ).selections(__onContinueAccountDeletion).build()
  )
}
