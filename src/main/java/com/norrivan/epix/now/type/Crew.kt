/*
 * Describes the GraphQL object Crew as an implementation of the Person interface, for use as
 * schema metadata.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class Crew {
  companion object {
    val type: ObjectType = ObjectType.Builder(name = "Crew")
        .interfaces(implements = listOf(
            Person.type
        ))
        .build()
  }
}
