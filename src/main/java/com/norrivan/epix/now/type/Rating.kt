/*
 * Holds the built ObjectType descriptor for the GraphQL object Rating.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class Rating {
  companion object {
    val type = ObjectType.Builder(
      name = "Rating"
    ).build()
  }
}
