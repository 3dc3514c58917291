/*
 * Declares the GraphQL object type Season, which implements the Content interface.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class Season {
  companion object {
    val type: ObjectType = ObjectType.Builder("Season").interfaces(listOf(Content.type)).build()
  }
}
