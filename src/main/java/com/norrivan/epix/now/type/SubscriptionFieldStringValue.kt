/*
 * Declares the GraphQL object type SubscriptionFieldStringValue, one member of
 * SubscriptionFieldValueUnion.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class SubscriptionFieldStringValue {
  companion object {
    val type: ObjectType = ObjectType.Builder("SubscriptionFieldStringValue").build()
  }
}
