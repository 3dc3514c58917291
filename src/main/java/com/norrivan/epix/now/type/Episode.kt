/*
 * Describes the GraphQL object Episode, which implements six interfaces including Content and
 * GoogleContent. It also holds definitions for two field arguments.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.CompiledArgumentDefinition
import com.apollographql.apollo.api.ObjectType

class Episode {
  companion object {
    /**
     * Only the argument name, types, is set on this builder; no other attributes are given.
     */
    val __images_types: CompiledArgumentDefinition = CompiledArgumentDefinition.Builder(name = "types")
        .build()

    /**
     * Only the argument name, filters, is set on this builder; no other attributes are given.
     */
    val __links_filters: CompiledArgumentDefinition = CompiledArgumentDefinition.Builder(name = "filters")
        .build()

    val type: ObjectType = ObjectType.Builder(name = "Episode")
        .interfaces(implements = listOf(
            AmazonContent.type,
            AppleContent.type,
            Content.type,
            GoogleContent.type,
            ResumeNoticeEpisodeContent.type,
            RokuContent.type
        ))
        .build()
  }
}
