/*
 * Holds the built ObjectType descriptor for the GraphQL object PlayContentCurrentItem.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class PlayContentCurrentItem {
  companion object {
    val type = ObjectType.Builder(
      name = "PlayContentCurrentItem"
    ).build()
  }
}
