/*
 * Describes the fields the episodes query reads for one season. The non-null episodes connection,
 * selected by the seasonId variable, exposes a nullable list of edges, each with a nullable
 * episode node. Each node carries identifiers, titles, numbering, description, release year, a
 * free flag, an optional duration, its rating value and a list of images. The image list is
 * requested with a fixed set of three image specs, and each returned image reports its type,
 * aspect ratio, size and location. The nested lists are declared leaf-first, so each one exists
 * when its parent list is built.
 */
package com.norrivan.epix.now.selections

import com.apollographql.apollo.api.CompiledArgument
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.CompiledVariable
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.Episode
import com.norrivan.epix.now.type.EpisodeConnection
import com.norrivan.epix.now.type.EpisodeEdge
import com.norrivan.epix.now.type.GraphQLBoolean
import com.norrivan.epix.now.type.GraphQLInt
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.Image
import com.norrivan.epix.now.type.ImageSizeEnum
import com.norrivan.epix.now.type.ImageTypeEnum
import com.norrivan.epix.now.type.Query
import com.norrivan.epix.now.type.Rating

object EpisodesQuerySelections {
  private val __rating: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "value",
      type = GraphQLString.type.notNull()
    ).build()
  )

  /**
   * All four image fields are non-null, so each returned image holds its type, aspectRatio, size
   * and location.
   */
  private val __images: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "type",
      type = ImageTypeEnum.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "aspectRatio",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "size",
      type = ImageSizeEnum.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "location",
      type = GraphQLString.type.notNull()
    ).build()
  )

  /**
   * duration is the only node field without notNull; id is a string, while movieId, number and
   * seasonNumber are integers. The images argument names three wanted images by aspect ratio,
   * size, type and variant: 16:9 large story art, 16:9 medium story art and 4:3 large story art,
   * all in the default variant. Both the result list and each image in it are non-null.
   */
  private val __node: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "id",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "movieId",
      type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "shortTitle",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "duration",
      type = GraphQLInt.type
    ).build(),
    CompiledField.Builder(
      name = "description",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "rating",
      type = Rating.type.notNull()
    ).selections(__rating).build(),
    CompiledField.Builder(
      name = "releaseYear",
      type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "number",
      type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "seasonNumber",
      type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "numberedTitle",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "title1",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "free",
      type = GraphQLBoolean.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "images",
      type = Image.type.notNull().list().notNull()
    ).arguments(listOf(
      CompiledArgument.Builder(
        Episode.__images_types
      ).value(
        listOf(
          mapOf(
            "aspectRatio" to "AR_16_9",
            "size" to "large",
            "type" to "story_art",
            "variant" to "default"
          ),
          mapOf(
            "aspectRatio" to "AR_16_9",
            "size" to "medium",
            "type" to "story_art",
            "variant" to "default"
          ),
          mapOf(
            "aspectRatio" to "AR_4_3",
            "size" to "large",
            "type" to "story_art",
            "variant" to "default"
          )
        )
      ).build()
    )).selections(__images).build()
  )

  /**
   * node may be null, because Episode.type carries no notNull here.
   */
  private val __edges: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "node",
      type = Episode.type
    ).selections(__node).build()
  )

  /**
   * edges is a nullable list of nullable EpisodeEdge entries.
   */
  private val __episodes: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "edges",
      type = EpisodeEdge.type.list()
    ).selections(__edges).build()
  )

  /**
   * seasonId comes from the operation variables; the episodes connection itself is non-null.
   */
  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "episodes",
      type = EpisodeConnection.type.notNull()
    ).arguments(listOf(
      CompiledArgument.Builder(
        Query.__episodes_seasonId
      ).value(CompiledVariable("seasonId")).build()
    )).selections(__episodes).build()
  )
}
