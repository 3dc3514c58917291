/*
 * Declares the GraphQL object type AuthorizationResult, which implements no interfaces.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class AuthorizationResult {
  companion object {
    val type: ObjectType = ObjectType.Builder("AuthorizationResult").build()
  }
}
