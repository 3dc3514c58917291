/*
 * Describes the GraphQL union ExtrasUnion, whose only member is Video.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.UnionType

class ExtrasUnion {
  companion object {
    val type: UnionType = UnionType(name = "ExtrasUnion", Video.type)
  }
}
