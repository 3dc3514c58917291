/*
 * Immutable fragment data holding two required strings, cta and reason.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment

data class PlanChangeNotSupported(
  val cta: String,
  val reason: String
) : Fragment.Data
