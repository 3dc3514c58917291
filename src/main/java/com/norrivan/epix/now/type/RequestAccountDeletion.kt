/*
 * Describes the GraphQL union RequestAccountDeletion, whose members are FailResult and Success.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.UnionType

class RequestAccountDeletion {
  companion object {
    val type = UnionType(
      name = "RequestAccountDeletion",
      FailResult.type,
      Success.type)
  }
}
