/*
 * Holds the built ObjectType descriptor for the GraphQL object Price.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class Price {
  companion object {
    val type = ObjectType.Builder(
      name = "Price"
    ).build()
  }
}
