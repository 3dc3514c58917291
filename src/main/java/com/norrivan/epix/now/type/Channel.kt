/*
 * Declares the GraphQL object type Channel as one implementation of Content.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class Channel {
  companion object {
    val type: ObjectType = ObjectType.Builder("Channel").interfaces(listOf(Content.type)).build()
  }
}
