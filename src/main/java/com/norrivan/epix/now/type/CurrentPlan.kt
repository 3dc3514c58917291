/*
 * Describes the GraphQL object CurrentPlan as an implementation of the Plan interface, kept as
 * schema metadata.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class CurrentPlan {
  companion object {
    val type: ObjectType = ObjectType.Builder(name = "CurrentPlan")
        .interfaces(implements = listOf(
            Plan.type
        ))
        .build()
  }
}
