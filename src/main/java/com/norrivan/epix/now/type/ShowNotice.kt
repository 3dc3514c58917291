/*
 * Declares the GraphQL object type ShowNotice, which implements the TypedPlayFlowAction interface.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class ShowNotice {
  companion object {
    val type: ObjectType = ObjectType.Builder("ShowNotice").interfaces(
            listOf(TypedPlayFlowAction.type)).build()
  }
}
