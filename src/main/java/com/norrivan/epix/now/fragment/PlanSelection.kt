/*
 * Fragment data: a cta string plus Selection entries, each carrying __typename and a Plan.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment

data class PlanSelection(
  val cta: String,
  val selection: List<Selection>
) : Fragment.Data {
  data class Selection(
    val __typename: String,
    val plan: Plan
  )
}
