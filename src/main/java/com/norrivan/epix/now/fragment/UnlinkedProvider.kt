/*
 * Pairs a typename with the `TypedFlowAction` fragment read from the same object.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment

data class UnlinkedProvider(
  val __typename: String,
  val typedFlowAction: TypedFlowAction
) : Fragment.Data
