/*
 * Holds a log-in fragment's typename and its parsed TypedFlowAction fragment.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment

data class LogIn(
  val __typename: String,
  val typedFlowAction: TypedFlowAction
) : Fragment.Data
