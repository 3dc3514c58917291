/*
 * Holds the built ObjectType descriptor for the GraphQL object QueueStatus.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class QueueStatus {
  companion object {
    val type = ObjectType.Builder(
      name = "QueueStatus"
    ).build()
  }
}
