/*
 * Declares the GraphQL object type AccountDeletionCopy, which implements the Notice interface.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class AccountDeletionCopy {
  companion object {
    val type: ObjectType = ObjectType.Builder("AccountDeletionCopy").interfaces(listOf(Notice.type)).build()
  }
}
