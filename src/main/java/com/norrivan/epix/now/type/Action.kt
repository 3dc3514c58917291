/*
 * Declares the GraphQL object type Action, which implements no interfaces.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class Action {
  companion object {
    val type: ObjectType = ObjectType.Builder("Action").build()
  }
}
