/*
 * Declares a GraphQL interface type under this class's name, extending no other interface.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.InterfaceType

class AppleContent {
  companion object {
    val type: InterfaceType = InterfaceType.Builder("AppleContent").build()
  }
}
