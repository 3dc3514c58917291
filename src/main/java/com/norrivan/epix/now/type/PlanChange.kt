/*
 * Holds the built InterfaceType descriptor for the GraphQL interface named PlanChange.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.InterfaceType

class PlanChange {
  companion object {
    val type = InterfaceType.Builder(
      name = "PlanChange"
    ).build()
  }
}
