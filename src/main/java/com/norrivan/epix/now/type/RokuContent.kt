/*
 * Declares the GraphQL interface type RokuContent, with no parent interfaces listed.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.InterfaceType

class RokuContent {
  companion object {
    val type: InterfaceType = InterfaceType.Builder("RokuContent").build()
  }
}
