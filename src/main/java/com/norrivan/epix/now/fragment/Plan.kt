/*
 * Holds a fragment result: the response type name plus two nullable branches, one wrapping an
 * alternative plan and one wrapping a current plan.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment

data class Plan(
  val __typename: String,
  val onAlternativePlan: OnAlternativePlan?,
  val onCurrentPlan: OnCurrentPlan?,
) : Fragment.Data {
  data class OnAlternativePlan(
    val __typename: String,
    val alternativePlan: AlternativePlan,
  )

  data class OnCurrentPlan(
    val __typename: String,
    val currentPlan: CurrentPlan,
  )
}
