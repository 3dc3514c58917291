/*
 * Describes ContinuePlay as a GraphQL object that implements TypedPlayFlowAction, so a selection
 * on that interface can also match it.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class ContinuePlay {
  companion object {
    val type: ObjectType = ObjectType.Builder(name = "ContinuePlay")
        .interfaces(implements = listOf(
            TypedPlayFlowAction.type
        ))
        .build()
  }
}
