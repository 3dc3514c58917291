/*
 * Maps the GraphQL scalar Float to kotlin.Double, so its values are handled as 64-bit doubles.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.CustomScalarType

class GraphQLFloat {
  companion object {
    val type: CustomScalarType = CustomScalarType(
        name = "Float",
        className = "kotlin.Double"
    )
  }
}
