/*
 * Holds the built InterfaceType descriptor for the GraphQL interface named Person.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.InterfaceType

class Person {
  companion object {
    val type = InterfaceType.Builder(
      name = "Person"
    ).build()
  }
}
