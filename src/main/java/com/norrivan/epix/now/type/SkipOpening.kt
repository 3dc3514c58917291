/*
 * Declares the GraphQL object type SkipOpening, with no interfaces listed.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class SkipOpening {
  companion object {
    val type: ObjectType = ObjectType.Builder("SkipOpening").build()
  }
}
