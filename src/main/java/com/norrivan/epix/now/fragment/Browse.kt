/*
 * Pairs a result's __typename with the TypedFlowAction fragment that is read from the same object.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment

data class Browse(
  val __typename: String,
  val typedFlowAction: TypedFlowAction
) : Fragment.Data
