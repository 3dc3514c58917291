/*
 * Declares the GraphQL object type ChannelsConnection, which implements no interfaces.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class ChannelsConnection {
  companion object {
    val type: ObjectType = ObjectType.Builder("ChannelsConnection").build()
  }
}
