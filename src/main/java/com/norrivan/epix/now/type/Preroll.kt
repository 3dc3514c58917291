/*
 * Holds the built ObjectType descriptor for the GraphQL object Preroll.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class Preroll {
  companion object {
    val type = ObjectType.Builder(
      name = "Preroll"
    ).build()
  }
}
