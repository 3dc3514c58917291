/*
 * Declares the GraphQL union UserStatusUnion, whose members are EpisodeUserStatus, MovieUserStatus
 * and SeriesUserStatus.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.UnionType

class UserStatusUnion {
  companion object {
    val type: UnionType = UnionType("UserStatusUnion", EpisodeUserStatus.type,
        MovieUserStatus.type, SeriesUserStatus.type)
  }
}
