/*
 * Describes the GraphQL union ContentUnion, whose five possible members are Channel, Episode,
 * Movie, Preroll and Video.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.UnionType

class ContentUnion {
  companion object {
    val type: UnionType = UnionType(name = "ContentUnion", Channel.type, Episode.type, Movie.type,
        Preroll.type, Video.type)
  }
}
