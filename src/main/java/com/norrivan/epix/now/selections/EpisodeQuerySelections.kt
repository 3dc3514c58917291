/*
 * Describes the episode query, which looks up one episode by the episodeId variable and reads only
 * its non-null movieId.
 */
package com.norrivan.epix.now.selections

import com.apollographql.apollo.api.CompiledArgument
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.CompiledVariable
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.Episode
import com.norrivan.epix.now.type.GraphQLInt
import com.norrivan.epix.now.type.Query

object EpisodeQuerySelections {
  private val __episode: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "movieId",
      type = GraphQLInt.type.notNull()
    ).build()
  )

  /**
   * episode has no notNull, so a lookup that finds nothing can yield null rather than an episode
   * without a movieId.
   */
  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "episode",
      type = Episode.type
    ).arguments(listOf(
      CompiledArgument.Builder(
        Query.__episode_episodeId
      ).value(CompiledVariable("episodeId")).build()
    )).selections(__episode).build()
  )
}
