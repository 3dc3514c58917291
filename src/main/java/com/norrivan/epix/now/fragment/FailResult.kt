/*
 * Carries a failure's type name and an optional reason as fragment data.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment

data class FailResult(
  val __typename: String,
  val reason: String?
) : Fragment.Data
