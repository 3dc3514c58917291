/*
 * Declares the GraphQL object type SubscriptionOffer, with no interfaces listed.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class SubscriptionOffer {
  companion object {
    val type: ObjectType = ObjectType.Builder("SubscriptionOffer").build()
  }
}
