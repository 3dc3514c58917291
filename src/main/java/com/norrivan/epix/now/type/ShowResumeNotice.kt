/*
 * Declares the GraphQL object type ShowResumeNotice, which implements the TypedPlayFlowAction
 * interface.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class ShowResumeNotice {
  companion object {
    val type: ObjectType = ObjectType.Builder("ShowResumeNotice").interfaces(
            listOf(TypedPlayFlowAction.type)).build()
  }
}
