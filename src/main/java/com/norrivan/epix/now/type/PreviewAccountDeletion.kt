/*
 * Describes the GraphQL union PreviewAccountDeletion, whose members are CancelSubscriptionFirst
 * and ContinueAccountDeletion.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.UnionType

class PreviewAccountDeletion {
  companion object {
    val type = UnionType(
      name = "PreviewAccountDeletion",
      CancelSubscriptionFirst.type,
      ContinueAccountDeletion.type)
  }
}
