/*
 * Maps the built-in GraphQL scalar Boolean to the Kotlin class kotlin.Boolean for generated code.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.CustomScalarType

class GraphQLBoolean {
  companion object {
    val type: CustomScalarType = CustomScalarType(
        name = "Boolean",
        className = "kotlin.Boolean"
    )
  }
}
