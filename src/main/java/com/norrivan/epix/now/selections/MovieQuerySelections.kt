/*
 * Describes, as Apollo compiled selections, the whole field tree a movie query asks for, so the
 * runtime can read and write its response in the normalized cache. The public __root selects the
 * non-null movie field, takes its id from the operation variable, and attaches the __movie list
 * beneath it. __movie in turn refers to the smaller private lists for nested objects, so each list
 * has to be declared above the one that uses it. Credits can hold different concrete types, so
 * they pair __typename with one inline fragment for each type.
 */
package com.norrivan.epix.now.selections

import com.apollographql.apollo.api.CompiledArgument
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.CompiledVariable
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.CreditUnion
import com.norrivan.epix.now.type.DescriptiveAudio
import com.norrivan.epix.now.type.Genres
import com.norrivan.epix.now.type.GraphQLBoolean
import com.norrivan.epix.now.type.GraphQLFloat
import com.norrivan.epix.now.type.GraphQLID
import com.norrivan.epix.now.type.GraphQLInt
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.Image
import com.norrivan.epix.now.type.ImageTypeEnum
import com.norrivan.epix.now.type.ImageVariantEnum
import com.norrivan.epix.now.type.ImdbData
import com.norrivan.epix.now.type.Label
import com.norrivan.epix.now.type.Movie
import com.norrivan.epix.now.type.Query
import com.norrivan.epix.now.type.Video
import com.norrivan.epix.now.type.WidgetRef

@Suppress(
  "NAME_SHADOWING",
  "unused"
)
/**
 * Holds only immutable lists, built once when the object is first accessed. Private vals
 * initialize top to bottom, so moving a nested list below the list that uses it would leave it
 * null while __movie is being built.
 */
object MovieQuerySelections {
  /**
   * Only the trailer's id is read, and trailer is nullable in __movie, so a movie without one
   * still parses.
   */
  private val __trailer = listOf(
    CompiledField.Builder(
      name = "id",
      type = GraphQLID.type.notNull()
    ).build()
  )

  private val __labels = listOf(
    CompiledField.Builder(
      name = "text",
      type = GraphQLString.type.notNull()
    ).build()
  )

  private val __genres = listOf(
    CompiledField.Builder(
      name = "name",
      type = GraphQLString.type.notNull()
    ).build()
  )

  /**
   * Fields read for each entry of images in __movie. That field passes a fixed types argument of
   * eight maps, each naming aspectRatio, size, type and variant. The normalized cache keys a field
   * by its name plus its arguments, so editing that literal list changes which stored images entry
   * is read.
   */
  private val __images = listOf(
    CompiledField.Builder(
      name = "type",
      type = ImageTypeEnum.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "aspectRatio",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "variant",
      type = ImageVariantEnum.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "location",
      type = GraphQLString.type.notNull()
    ).build()
  )

  /**
   * __onActor and __onCrew select the same name and role fields. They stay separate because each
   * one is attached to its own fragment in __credits.
   */
  private val __onActor = listOf(
    CompiledField.Builder(
      name = "name",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "role",
      type = GraphQLString.type.notNull()
    ).build()
  )

  private val __onCrew = listOf(
    CompiledField.Builder(
      name = "name",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "role",
      type = GraphQLString.type.notNull()
    ).build()
  )

  /**
   * __typename tells the reader which fragment applies. An element whose typename is Actor gets
   * the __onActor fields and one typed Crew gets the __onCrew fields. Any other type gets only
   * __typename.
   */
  private val __credits = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
      typeCondition = "Actor",
      possibleTypes = listOf("Actor")
    ).selections(__onActor).build(),
    CompiledFragment.Builder(
      typeCondition = "Crew",
      possibleTypes = listOf("Crew")
    ).selections(__onCrew).build()
  )

  /**
   * Read from widgetRef in __movie, which passes a fixed supportedTemplates list holding only
   * promotional_banner. The id here is an Int, unlike the ID-typed ids of movie and trailer.
   */
  private val __widgetRef = listOf(
    CompiledField.Builder(
      name = "id",
      type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "templateName",
      type = GraphQLString.type.notNull()
    ).build()
  )

  /**
   * rating is the only nullable field in this list, so a movie with no rating still parses.
   */
  private val __imdbData = listOf(
    CompiledField.Builder(
      name = "imdbLogo",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "rating",
      type = GraphQLFloat.type
    ).build()
  )

  private val __descriptiveAudio = listOf(
    CompiledField.Builder(
      name = "available",
      type = GraphQLBoolean.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "logo",
      type = GraphQLString.type.notNull()
    ).build()
  )

  /**
   * Type modifiers read from the inside out. For example, Label.type.notNull().list().notNull()
   * means a non-null list of non-null labels. Genres and credits drop the outer notNull, so the
   * whole list may be null, but no entry in it may be. Trailer, promotionalMessage, mpaaRating and
   * widgetRef are the only nullable fields at this level.
   */
  private val __movie = listOf(
    CompiledField.Builder(
      name = "id",
      type = GraphQLID.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "shortName",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "amazonContentId",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "title",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "trailer",
      type = Video.type
    ).selections(__trailer).build(),
    CompiledField.Builder(
      name = "promotionalMessage",
      type = GraphQLString.type
    ).build(),
    CompiledField.Builder(
      name = "mpaaRating",
      type = GraphQLString.type
    ).build(),
    CompiledField.Builder(
      name = "labels",
      type = Label.type.notNull().list().notNull()
    ).selections(__labels).build(),
    CompiledField.Builder(
      name = "genres",
      type = Genres.type.notNull().list()
    ).selections(__genres).build(),
    CompiledField.Builder(
      name = "synopsis",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "images",
      type = Image.type.notNull().list().notNull()
    ).arguments(listOf(
      CompiledArgument.Builder(
        Movie.__images_types
      ).value(listOf(mapOf("aspectRatio" to "AR_16_9", "size" to "large", "type" to "story_art", "variant"
          to "blur"), mapOf("aspectRatio" to "AR_16_9", "size" to "large", "type" to "story_art", "variant"
          to "default"), mapOf("aspectRatio" to "AR_4_3", "size" to "large", "type" to "story_art", "variant"
          to "default"), mapOf("aspectRatio" to "AR_16_9", "size" to "large", "type" to "hero", "variant"
          to "default"), mapOf("aspectRatio" to "AR_16_9", "size" to "large", "type" to "hero", "variant"
          to "blur"), mapOf("aspectRatio" to "AR_16_6", "size" to "large", "type" to "hero", "variant"
          to "default"), mapOf("aspectRatio" to "AR_16_6", "size" to "large", "type" to "hero", "variant"
          to "blur"), mapOf("aspectRatio" to "AR_16_6", "size" to "medium", "type" to "title_treatment",
          "variant" to "default")))
            .build()
    )).selections(__images).build(),
    CompiledField.Builder(
      name = "duration",
      type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "releaseYear",
      type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "credits",
      type = CreditUnion.type.notNull().list()
    ).selections(__credits).build(),
    CompiledField.Builder(
      name = "underlyingId",
      type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "widgetRef",
      type = WidgetRef.type
    ).arguments(listOf(
      CompiledArgument.Builder(
        Movie.__widgetRef_supportedTemplates
      ).value(listOf("promotional_banner"))
            .build()
    )).selections(__widgetRef).build(),
    CompiledField.Builder(
      name = "imdbData",
      type = ImdbData.type.notNull()
    ).selections(__imdbData).build(),
    CompiledField.Builder(
      name = "descriptiveAudio",
      type = DescriptiveAudio.type.notNull()
    ).selections(__descriptiveAudio).build()
  )

  /**
   * The only public member. Its id argument is bound by name to the operation variable id, so that
   * name has to match the variable the query declares.
   */
  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "movie",
      type = Movie.type.notNull()
    ).arguments(listOf(
      CompiledArgument.Builder(
        Query.__movie_id
      ).value(CompiledVariable("id"))
            .build()
    )).selections(__movie).build()
  )
}
