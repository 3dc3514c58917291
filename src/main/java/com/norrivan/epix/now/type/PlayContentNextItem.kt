/*
 * Holds the built ObjectType descriptor for the GraphQL object PlayContentNextItem.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class PlayContentNextItem {
  companion object {
    val type = ObjectType.Builder(
      name = "PlayContentNextItem"
    ).build()
  }
}
