/*
 * Declares the GraphQL object type Actor as one implementation of Person.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class Actor {
  companion object {
    val type: ObjectType = ObjectType.Builder("Actor").interfaces(listOf(Person.type)).build()
  }
}
