/*
 * Holds a notice's title, description, text actions with continuation contexts, and its typed flow
 * action.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment

data class ShowNotice(
  val __typename: String,
  val title: String,
  val description: String,
  val actions: List<Action>,
  val typedFlowAction: TypedFlowAction,
) : Fragment.Data {
  data class Action(
    val continuationContext: String,
    val text: String,
  )
}
