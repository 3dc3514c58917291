/*
 * Selects the fields for a prompt to cancel a subscription first: an optional title, a required
 * disclaimer, one optional primary action and a list of secondary actions. Both kinds of action
 * request the same pair of fields, a required cta and an optional type.
 */
package com.norrivan.epix.now.fragment.selections

import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.Action
import com.norrivan.epix.now.type.GraphQLString

object CancelSubscriptionFirstSelections {
  /**
   * Applied under primaryAction, which is nullable, so cta is only guaranteed when the action
   * itself is present.
   */
  private val __primaryAction = listOf<CompiledSelection>(
    CompiledField.Builder(
      name = "cta",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "type",
      type = GraphQLString.type
    )
    .build()
  )

  /**
   * Identical to __primaryAction but kept as its own list, because each field path gets a separate
   * selection list.
   */
  private val __secondaryActions = listOf<CompiledSelection>(
    CompiledField.Builder(
      name = "cta",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "type",
      type = GraphQLString.type
    )
    .build()
  )

  /**
   * secondaryActions is a non-null list of non-null items, so it can be empty but never holds null
   * entries; primaryAction, by contrast, may be null as a whole.
   */
  val __root = listOf<CompiledSelection>(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "title",
      type = GraphQLString.type
    )
    .build(),
    CompiledField.Builder(
      name = "disclaimer",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "primaryAction",
      type = Action.type
    )
    .selections(__primaryAction)
    .build(),
    CompiledField.Builder(
      name = "secondaryActions",
      type = Action.type.notNull().list().notNull()
    )
    .selections(__secondaryActions)
    .build()
  )
}
