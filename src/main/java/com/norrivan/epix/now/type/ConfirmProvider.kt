/*
 * Declares the GraphQL object type ConfirmProvider as one implementation of TypedPlayFlowAction.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class ConfirmProvider {
  companion object {
    val type: ObjectType = ObjectType.Builder("ConfirmProvider").interfaces(listOf(TypedPlayFlowAction.type)).build()
  }
}
