/*
 * Maps the built-in GraphQL String scalar to the Kotlin class kotlin.String for generated code.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.CustomScalarType

class GraphQLString {
  companion object {
    val type: CustomScalarType = CustomScalarType(
        name = "String",
        className = "kotlin.String"
    )
  }
}
