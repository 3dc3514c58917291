/*
 * Declares the GraphQL object type StartBilling, which implements the TypedPlayFlowAction
 * interface.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class StartBilling {
  companion object {
    val type: ObjectType = ObjectType.Builder("StartBilling").interfaces(
            listOf(TypedPlayFlowAction.type)).build()
  }
}
