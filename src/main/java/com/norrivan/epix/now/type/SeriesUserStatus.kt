/*
 * Declares the GraphQL object type SeriesUserStatus, one member of UserStatusUnion.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class SeriesUserStatus {
  companion object {
    val type: ObjectType = ObjectType.Builder("SeriesUserStatus").build()
  }
}
