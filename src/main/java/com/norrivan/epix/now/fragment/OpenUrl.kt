/*
 * Holds an open-URL action: __typename, required url and TypedFlowAction data.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment

data class OpenUrl(
  val __typename: String,
  val url: String,
  val typedFlowAction: TypedFlowAction,
) : Fragment.Data
