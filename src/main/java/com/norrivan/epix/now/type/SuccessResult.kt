/*
 * Declares the GraphQL object type SuccessResult, with no interfaces listed.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class SuccessResult {
  companion object {
    val type: ObjectType = ObjectType.Builder("SuccessResult").build()
  }
}
