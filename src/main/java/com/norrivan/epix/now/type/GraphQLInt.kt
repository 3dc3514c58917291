/*
 * Maps the built-in GraphQL Int scalar to the Kotlin type kotlin.Int.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.CustomScalarType

class GraphQLInt {
  companion object {
    val type: CustomScalarType = CustomScalarType(
        name = "Int",
        className = "kotlin.Int"
    )
  }
}
