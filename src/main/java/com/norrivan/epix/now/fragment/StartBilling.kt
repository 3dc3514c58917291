/*
 * Pairs a typename with the typed flow action it carries.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment

data class StartBilling(
  val __typename: String,
  val typedFlowAction: TypedFlowAction,
) : Fragment.Data
