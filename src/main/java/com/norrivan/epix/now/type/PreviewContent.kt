/*
 * Describes the GraphQL object PreviewContent as an ObjectType implementing TypedPlayFlowAction.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class PreviewContent {
  companion object {
    val type = ObjectType.Builder(
      name = "PreviewContent"
    ).interfaces(listOf(TypedPlayFlowAction.type)).build()
  }
}
