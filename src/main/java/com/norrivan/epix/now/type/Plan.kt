/*
 * Holds the built InterfaceType descriptor for the GraphQL interface named Plan.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.InterfaceType

class Plan {
  companion object {
    val type = InterfaceType.Builder(
      name = "Plan"
    ).build()
  }
}
