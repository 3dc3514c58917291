/*
 * Describes the selection tree of the change-plan query: a subscription field, filtered by the
 * supportedActions variable, yields a planChange object and a canCancelSubscription authorization
 * result. The planChange part takes its fields from the shared PlanChange fragment, while
 * canCancelSubscription reads only its boolean value. The private lists are declared leaf-first,
 * so each one is initialized before the list that nests it.
 */
package com.norrivan.epix.now.selections

import com.apollographql.apollo.api.CompiledArgument
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.CompiledVariable
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.fragment.selections.PlanChangeSelections
import com.norrivan.epix.now.type.AuthorizationResult
import com.norrivan.epix.now.type.GraphQLBoolean
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.PlanChange
import com.norrivan.epix.now.type.Query
import com.norrivan.epix.now.type.Subscription

object ChangePlanQuerySelections {
  /**
   * __typename is read so the runtime can tell which concrete type came back; the fragment's
   * fields apply only when that type is PlanChangeNotSupported, PlanSelection or SubscribeFirst.
   */
  private val __planChange: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "cta",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
      typeCondition = "PlanChange",
      possibleTypes = listOf("PlanChangeNotSupported", "PlanSelection", "SubscribeFirst")
    ).selections(PlanChangeSelections.__root).build()
  )

  private val __canCancelSubscription: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "value",
      type = GraphQLBoolean.type.notNull()
    ).build()
  )

  private val __subscription: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "planChange",
      type = PlanChange.type.notNull()
    ).selections(__planChange).build(),
    CompiledField.Builder(
      name = "canCancelSubscription",
      type = AuthorizationResult.type.notNull()
    ).selections(__canCancelSubscription).build()
  )

  /**
   * supportedActions is passed through from the caller's variables rather than fixed here.
   */
  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "subscription",
      type = Subscription.type.notNull()
    ).arguments(listOf(
      CompiledArgument.Builder(
        Query.__subscription_supportedActions
      ).value(CompiledVariable("supportedActions")).build()
    )).selections(__subscription).build()
  )
}
