/*
 * Declares the GraphQL object type Series, which implements AmazonContent and Content. It also
 * holds two argument definitions, each built from a name alone: types and supportedTemplates.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.CompiledArgumentDefinition
import com.apollographql.apollo.api.ObjectType

class Series {
  companion object {
    val __images_types: CompiledArgumentDefinition =
        CompiledArgumentDefinition.Builder(
          "types"
        ).build()

    val __widgetRef_supportedTemplates: CompiledArgumentDefinition =
        CompiledArgumentDefinition.Builder(
          "supportedTemplates"
        ).build()

    val type: ObjectType = ObjectType.Builder("Series").interfaces(listOf(AmazonContent.type,
        Content.type)).build()
  }
}
