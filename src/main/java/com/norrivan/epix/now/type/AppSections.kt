/*
 * Declares the GraphQL object type AppSections and one argument definition that selections on it
 * use.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.CompiledArgumentDefinition
import com.apollographql.apollo.api.ObjectType

class AppSections {
  companion object {
    /**
     * Describes an argument named types, built without any further settings.
     */
    val __images_types: CompiledArgumentDefinition = CompiledArgumentDefinition.Builder("types").build()

    val type: ObjectType = ObjectType.Builder("AppSections").build()
  }
}
