/*
 * Describes the GraphQL object type ConfirmationMessage as an implementation of the Notice
 * interface.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class ConfirmationMessage {
  companion object {
    val type: ObjectType = ObjectType.Builder(name = "ConfirmationMessage")
        .interfaces(implements = listOf(
            Notice.type
        ))
        .build()
  }
}
