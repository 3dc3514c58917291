/*
 * Describes the GraphQL object Genres and defines one argument named type.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.CompiledArgumentDefinition
import com.apollographql.apollo.api.ObjectType

class Genres {
  companion object {
    /**
     * The argument name is passed positionally here, while the other builders in this package pass
     * it by name.
     */
    val __image_type: CompiledArgumentDefinition = CompiledArgumentDefinition.Builder("type").build()

    val type: ObjectType = ObjectType.Builder(name = "Genres")
        .build()
  }
}
