/*
 * Describes the GraphQL union CreditUnion, whose possible members are Actor and Crew.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.UnionType

class CreditUnion {
  companion object {
    val type: UnionType = UnionType(name = "CreditUnion", Actor.type, Crew.type)
  }
}
