/*
 * Holds a required disclaimer, an optional title and primary action, and a list of secondary
 * actions, each with a cta and an optional type.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment

data class CancelSubscriptionFirst(
  val __typename: String,
  val title: String?,
  val disclaimer: String,
  val primaryAction: PrimaryAction?,
  val secondaryActions: List<SecondaryAction>
) : Fragment.Data {
  data class PrimaryAction(
    val cta: String,
    val type: String?
  )

  data class SecondaryAction(
    val cta: String,
    val type: String?
  )
}
