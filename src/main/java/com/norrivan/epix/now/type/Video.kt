/*
 * Declares the GraphQL object type Video, which implements the Streamable interface. It also holds
 * one argument definition, built from the name types alone.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.CompiledArgumentDefinition
import com.apollographql.apollo.api.ObjectType

class Video {
  companion object {
    val __images_types: CompiledArgumentDefinition =
        CompiledArgumentDefinition.Builder(
          "types"
        ).build()

    val type: ObjectType = ObjectType.Builder("Video").interfaces(listOf(Streamable.type)).build()
  }
}
