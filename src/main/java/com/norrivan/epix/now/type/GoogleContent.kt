/*
 * Declares the GraphQL interface GoogleContent as a named schema descriptor with no further
 * metadata.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.InterfaceType

class GoogleContent {
  companion object {
    val type: InterfaceType = InterfaceType.Builder(name = "GoogleContent")
        .build()
  }
}
