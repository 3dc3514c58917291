/*
 * Declares the GraphQL object type SeasonConnection, with no interfaces listed.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class SeasonConnection {
  companion object {
    val type: ObjectType = ObjectType.Builder("SeasonConnection").build()
  }
}
