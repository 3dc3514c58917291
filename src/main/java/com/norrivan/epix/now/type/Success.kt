/*
 * Declares the GraphQL object type Success, with no interfaces listed.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class Success {
  companion object {
    val type: ObjectType = ObjectType.Builder("Success").build()
  }
}
