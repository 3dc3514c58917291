/*
 * Models a fragment result: the response type name plus two nullable branches, one wrapping a plan
 * selection and one wrapping a plan-change-not-supported value.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment

data class PlanChange(
  val __typename: String,
  val onPlanSelection: OnPlanSelection?,
  val onPlanChangeNotSupported: OnPlanChangeNotSupported?,
) : Fragment.Data {
  data class OnPlanSelection(
    val __typename: String,
    val planSelection: PlanSelection,
  )

  data class OnPlanChangeNotSupported(
    val __typename: String,
    val planChangeNotSupported: PlanChangeNotSupported,
  )
}
