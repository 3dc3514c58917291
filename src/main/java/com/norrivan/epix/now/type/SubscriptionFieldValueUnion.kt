/*
 * Declares the GraphQL union SubscriptionFieldValueUnion, whose members are CardInfo and
 * SubscriptionFieldStringValue.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.UnionType

class SubscriptionFieldValueUnion {
  companion object {
    val type: UnionType = UnionType("SubscriptionFieldValueUnion", CardInfo.type,
        SubscriptionFieldStringValue.type)
  }
}
