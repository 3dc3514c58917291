/*
 * Declares the GraphQL object type UserStatus, with no interfaces listed.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class UserStatus {
  companion object {
    val type: ObjectType = ObjectType.Builder("UserStatus").build()
  }
}
