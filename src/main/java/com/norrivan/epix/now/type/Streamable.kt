/*
 * Declares the GraphQL interface type Streamable, which the Video type implements.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.InterfaceType

class Streamable {
  companion object {
    val type: InterfaceType = InterfaceType.Builder("Streamable").build()
  }
}
