/*
 * Holds a no-op action's __typename and its TypedFlowAction fragment data.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment

data class Noop(
  val __typename: String,
  val typedFlowAction: TypedFlowAction,
) : Fragment.Data
