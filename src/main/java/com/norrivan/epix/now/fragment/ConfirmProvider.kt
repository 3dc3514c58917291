/*
 * Immutable fragment data that pairs __typename and mso with an embedded TypedFlowAction fragment.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment

data class ConfirmProvider(
  val __typename: String,
  val mso: String,
  val typedFlowAction: TypedFlowAction
) : Fragment.Data
