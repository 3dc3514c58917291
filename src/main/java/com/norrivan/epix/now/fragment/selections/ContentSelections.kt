/*
 * Describes the fields fetched for a content item that can be a Movie, an Episode or a Channel.
 * The root list selects __typename, then three type-conditioned fragments, and only the branch
 * whose name matches is applied. Movie and Episode request the same shape of data: content ids,
 * play links, three kinds of images and underlying ids. Episode adds numbering and its series,
 * while Channel reads only a title. Aliases separate fields that share a schema name but not a
 * type across branches.
 */
package com.norrivan.epix.now.fragment.selections

import com.apollographql.apollo.api.CompiledArgument
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.Episode
import com.norrivan.epix.now.type.GraphQLID
import com.norrivan.epix.now.type.GraphQLInt
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.Image
import com.norrivan.epix.now.type.ImageTypeEnum
import com.norrivan.epix.now.type.Link
import com.norrivan.epix.now.type.Movie
import com.norrivan.epix.now.type.Series

object ContentSelections {
  /**
   * Inner selection for Movie links; only the url of each link is read.
   */
  private val __links = listOf<CompiledSelection>(
    CompiledField.Builder(
      name = "url",
      type = GraphQLString.type.notNull()
    )
    .build()
  )

  /**
   * Fields read for each image returned under the Movie images argument; type comes back as
   * ImageTypeEnum.
   */
  private val __images = listOf<CompiledSelection>(
    CompiledField.Builder(
      name = "location",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "aspectRatio",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "type",
      type = ImageTypeEnum.type.notNull()
    )
    .build()
  )

  /**
   * Movie branch. The alias movieID keeps id off the response key "id", where Episode's
   * String-typed id sits; GraphQL's field-merging rule rejects two selections under one key whose
   * types differ. duration becomes movieDuration for the same reason, being non-null here but
   * nullable on Episode, and title is read as movieTitle. The links and images arguments are
   * literal values, not variables. Links are filtered to the play action on android_tv. Images
   * request three descriptors: AR_4_3 story_art, AR_16_9 poster and AR_16_9 hero, all large and
   * default variant.
   */
  private val __onMovie = listOf<CompiledSelection>(
    CompiledField.Builder(
      name = "id",
      type = GraphQLID.type.notNull()
    )
    .alias("movieID")
    .build(),
    CompiledField.Builder(
      name = "amazonContentId",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "googleContentId",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "links",
      type = Link.type.notNull().list().notNull()
    )
    .arguments(listOf(
      CompiledArgument.Builder(Movie.__links_filters)
      .value(listOf(mapOf("action" to "play", "platform" to "android_tv")))
      .build()
    ))
    .selections(__links)
    .build(),
    CompiledField.Builder(
      name = "title",
      type = GraphQLString.type.notNull()
    )
    .alias("movieTitle")
    .build(),
    CompiledField.Builder(
      name = "images",
      type = Image.type.notNull().list().notNull()
    )
    .arguments(listOf(
      CompiledArgument.Builder(Movie.__images_types)
      .value(listOf(
        mapOf("aspectRatio" to "AR_4_3", "size" to "large", "type" to "story_art", "variant" to "default"),
        mapOf("aspectRatio" to "AR_16_9", "size" to "large", "type" to "poster", "variant" to "default"),
        mapOf("aspectRatio" to "AR_16_9", "size" to "large", "type" to "hero", "variant" to "default")
      ))
      .build()
    ))
    .selections(__images)
    .build(),
    CompiledField.Builder(
      name = "underlyingId",
      type = GraphQLInt.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "duration",
      type = GraphQLInt.type.notNull()
    )
    .alias("movieDuration")
    .build()
  )

  /**
   * Same content as __links but a separate list, attached to the Episode links field.
   */
  private val __links1 = listOf<CompiledSelection>(
    CompiledField.Builder(
      name = "url",
      type = GraphQLString.type.notNull()
    )
    .build()
  )

  /**
   * Episode counterpart of __images, identical field for field.
   */
  private val __images1 = listOf<CompiledSelection>(
    CompiledField.Builder(
      name = "location",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "aspectRatio",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "type",
      type = ImageTypeEnum.type.notNull()
    )
    .build()
  )

  /**
   * Only the title and underlyingId of the episode's series are read; series itself is non-null,
   * so both are always expected.
   */
  private val __series = listOf<CompiledSelection>(
    CompiledField.Builder(
      name = "title",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "underlyingId",
      type = GraphQLInt.type.notNull()
    )
    .build()
  )

  /**
   * Episode branch. id, title and duration keep their schema names as response keys, so they can
   * sit beside Movie's aliased fields without conflict. duration is the one nullable field here,
   * so an episode may come back without it; number and seasonNumber are both required. The links
   * and images arguments carry the same literal filters as the Movie branch.
   */
  private val __onEpisode = listOf<CompiledSelection>(
    CompiledField.Builder(
      name = "id",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "amazonContentId",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "googleContentId",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "links",
      type = Link.type.notNull().list().notNull()
    )
    .arguments(listOf(
      CompiledArgument.Builder(Episode.__links_filters)
      .value(listOf(mapOf("action" to "play", "platform" to "android_tv")))
      .build()
    ))
    .selections(__links1)
    .build(),
    CompiledField.Builder(
      name = "title",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "shortTitle",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "number",
      type = GraphQLInt.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "seasonNumber",
      type = GraphQLInt.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "images",
      type = Image.type.notNull().list().notNull()
    )
    .arguments(listOf(
      CompiledArgument.Builder(Episode.__images_types)
      .value(listOf(
        mapOf("aspectRatio" to "AR_4_3", "size" to "large", "type" to "story_art", "variant" to "default"),
        mapOf("aspectRatio" to "AR_16_9", "size" to "large", "type" to "poster", "variant" to "default"),
        mapOf("aspectRatio" to "AR_16_9", "size" to "large", "type" to "hero", "variant" to "default")
      ))
      .build()
    ))
    .selections(__images1)
    .build(),
    CompiledField.Builder(
      name = "series",
      type = Series.type.notNull()
    )
    .selections(__series)
    .build(),
    CompiledField.Builder(
      name = "underlyingId",
      type = GraphQLInt.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "duration",
      type = GraphQLInt.type
    )
    .build()
  )

  /**
   * Channel's title is nullable, unlike Episode's non-null title, so it is read under channelTitle
   * rather than sharing the title key with a differently typed field.
   */
  private val __onChannel = listOf<CompiledSelection>(
    CompiledField.Builder(
      name = "title",
      type = GraphQLString.type
    )
    .alias("channelTitle")
    .build()
  )

  /**
   * __typename is selected first so the runtime can choose a branch; a type other than Movie,
   * Episode or Channel matches no fragment and yields only __typename.
   */
  val __root = listOf<CompiledSelection>(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledFragment.Builder(
      typeCondition = "Movie",
      possibleTypes = listOf("Movie")
    ).selections(__onMovie)
    .build(),
    CompiledFragment.Builder(
      typeCondition = "Episode",
      possibleTypes = listOf("Episode")
    ).selections(__onEpisode)
    .build(),
    CompiledFragment.Builder(
      typeCondition = "Channel",
      possibleTypes = listOf("Channel")
    ).selections(__onChannel)
    .build()
  )
}
