/*
 * Declares the GraphQL object type CancelSubscriptionFirst, which is one of the types implementing
 * Notice.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class CancelSubscriptionFirst {
  companion object {
    val type: ObjectType = ObjectType.Builder("CancelSubscriptionFirst").interfaces(listOf(Notice.type)).build()
  }
}
