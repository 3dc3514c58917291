/*
 * Holds a GraphQL fragment result whose __typename selects which of two nullable branches is
 * filled; each branch wraps another fragment's data and is built by a response adapter.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment

data class PreviewAccountDeletionUnion(
  val __typename: String,
  val onCancelSubscriptionFirst: OnCancelSubscriptionFirst?,
  val onContinueAccountDeletion: OnContinueAccountDeletion?
) : Fragment.Data {
  data class OnCancelSubscriptionFirst(
    val __typename: String,
    val cancelSubscriptionFirst: CancelSubscriptionFirst
  )

  data class OnContinueAccountDeletion(
    val __typename: String,
    val continueAccountDeletion: ContinueAccountDeletion
  )
}
