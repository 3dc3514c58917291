/*
 * Describes the GraphQL object PlanChangeNotSupported as an ObjectType that implements the
 * PlanChange interface.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class PlanChangeNotSupported {
  companion object {
    val type = ObjectType.Builder(
      name = "PlanChangeNotSupported"
    ).interfaces(listOf(PlanChange.type)).build()
  }
}
