/*
 * Maps the GraphQL ID scalar to kotlin.String, so identifiers are handled as text.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.CustomScalarType

class GraphQLID {
  companion object {
    val type: CustomScalarType = CustomScalarType(
        name = "ID",
        className = "kotlin.String"
    )
  }
}
