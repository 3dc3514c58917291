/*
 * Declares the GraphQL object type UnlinkedProvider, which implements the TypedPlayFlowAction
 * interface.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class UnlinkedProvider {
  companion object {
    val type: ObjectType = ObjectType.Builder("UnlinkedProvider").interfaces(
            listOf(TypedPlayFlowAction.type)).build()
  }
}
