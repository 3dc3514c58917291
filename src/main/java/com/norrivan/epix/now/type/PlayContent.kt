/*
 * Describes the GraphQL object PlayContent, which implements TypedPlayFlowAction, and holds one
 * argument definition for one of its fields.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.CompiledArgumentDefinition
import com.apollographql.apollo.api.ObjectType

class PlayContent {
  companion object {
    val type = ObjectType.Builder(
      name = "PlayContent"
    ).interfaces(listOf(TypedPlayFlowAction.type)).build()

    /**
     * Definition of the argument named types, following the __field_argument naming for the
     * streams field.
     */
    val __streams_types = CompiledArgumentDefinition.Builder(
      name = "types"
    ).build()
  }
}
