/*
 * Describes DownloadContent as a GraphQL object that implements TypedPlayFlowAction; it is also
 * one member of the DownloadFlowAction union.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class DownloadContent {
  companion object {
    val type: ObjectType = ObjectType.Builder(name = "DownloadContent")
        .interfaces(implements = listOf(
            TypedPlayFlowAction.type
        ))
        .build()
  }
}
