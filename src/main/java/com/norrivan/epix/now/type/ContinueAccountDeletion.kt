/*
 * Holds the schema descriptor for the GraphQL object ContinueAccountDeletion, which implements no
 * interfaces.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class ContinueAccountDeletion {
  companion object {
    val type: ObjectType = ObjectType.Builder(name = "ContinueAccountDeletion")
        .build()
  }
}
