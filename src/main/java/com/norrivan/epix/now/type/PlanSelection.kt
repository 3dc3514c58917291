/*
 * Describes the GraphQL object PlanSelection as an ObjectType that implements the PlanChange
 * interface.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class PlanSelection {
  companion object {
    val type = ObjectType.Builder(
      name = "PlanSelection"
    ).interfaces(listOf(PlanChange.type)).build()
  }
}
