/*
 * Declares the GraphQL interface Content as a named schema descriptor with no further metadata.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.InterfaceType

class Content {
  companion object {
    val type: InterfaceType = InterfaceType.Builder(name = "Content")
        .build()
  }
}
