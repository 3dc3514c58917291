/*
 * Fetches one movie by its id over GraphQL and maps the reply into nested immutable data classes.
 * A MovieQuery instance carries the id variable. The Apollo runtime writes that variable through
 * serializeVariables, sends the document text or the operation id, and reads the response through
 * adapter() into Data. rootField supplies the selection tree rooted at the schema's Query type.
 */
package com.norrivan.epix.now

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.adapter.MovieQuery_ResponseAdapter
import com.norrivan.epix.now.adapter.MovieQuery_VariablesAdapter
import com.norrivan.epix.now.selections.MovieQuerySelections
import com.norrivan.epix.now.type.ImageTypeEnum
import com.norrivan.epix.now.type.ImageVariantEnum

/**
 * The single constructor property is the value bound to the $id variable; as a data class, two
 * queries with the same id compare equal.
 */
public data class MovieQuery(
  public val id: String,
) : Query<MovieQuery.Data> {
  public override fun id(): String = OPERATION_ID

  public override fun document(): String = OPERATION_DOCUMENT

  public override fun name(): String = OPERATION_NAME

  public override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    withDefaultValues: Boolean,
  ) {
    // The variables adapter writes the id into the writer; withDefaultValues is passed through
    // unchanged.
    MovieQuery_VariablesAdapter.serializeVariables(writer, this, customScalarAdapters,
        withDefaultValues)
  }

  /**
   * obj() wraps the Data response adapter so it reads a JSON object into a Data instance.
   */
  public override fun adapter(): Adapter<Data> = MovieQuery_ResponseAdapter.Data.obj()

  /**
   * The root field is named data and typed as the schema's Query type. Its selections come from
   * MovieQuerySelections.__root, so they must stay in step with OPERATION_DOCUMENT.
   */
  public override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.norrivan.epix.now.type.Query.type
  )
  .selections(selections = MovieQuerySelections.__root)
  .build()

  public data class Data(
    public val movie: Movie,
  ) : Query.Data

  /**
   * rating is nullable, so callers must handle a movie that has no IMDb rating.
   */
  public data class ImdbData(
    public val imdbLogo: String,
    public val rating: Double?,
  )

  public data class DescriptiveAudio(
    public val available: Boolean,
    public val logo: String,
  )

  /**
   * Properties follow the selection order of the movie field in the document. images holds only
   * the kinds requested through the images types argument.
   */
  public data class Movie(
    public val id: String,
    public val shortName: String,
    public val amazonContentId: String,
    public val title: String,
    public val trailer: Trailer?,
    public val promotionalMessage: String?,
    public val mpaaRating: String?,
    public val labels: List<Label>,
    public val genres: List<Genre>?,
    public val synopsis: String,
    public val images: List<Image>,
    public val duration: Int,
    public val releaseYear: Int,
    public val credits: List<Credit>?,
    public val underlyingId: Int,
    public val widgetRef: WidgetRef?,
    public val imdbData: ImdbData,
    public val descriptiveAudio: DescriptiveAudio,
  )

  public data class Label(
    public val text: String,
  )

  public data class Genre(
    public val name: String,
  )

  public data class Image(
    public val type: ImageTypeEnum,
    public val aspectRatio: String,
    public val variant: ImageVariantEnum,
    public val location: String,
  )

  public data class OnActor(
    public val name: String,
    public val role: String,
  )

  public data class OnCrew(
    public val name: String,
    public val role: String,
  )

  public data class Trailer(
    public val id: String,
  )

  public data class WidgetRef(
    public val id: Int,
    public val templateName: String,
  )

  /**
   * A credit entry; at most one of [onActor] and [onCrew] is set, depending on [__typename].
   */
  public data class Credit(
    public val __typename: String,
    public val onActor: OnActor?,
    public val onCrew: OnCrew?,
  )

  public companion object {
    public const val OPERATION_ID: String =
        "38c0ecc2cee5ca550462eb84bdee39d04711412a2cc21eeee6e8b7e9375d62e9"

    // The getter rebuilds the string on each access. ${'$'} inserts a literal dollar sign, so $id
    // reaches the server as a variable reference rather than being treated as Kotlin
    // interpolation. The images argument lists eight combinations of type, aspect ratio, size and
    // variant, and widgetRef is limited to the promotional_banner template.
    public val OPERATION_DOCUMENT: String
      get() =
          "query Movie(${'$'}id: ID!) { movie(id: ${'$'}id) { id shortName amazonContentId title trailer { id } promotionalMessage mpaaRating labels { text } genres { name } synopsis images(types: [{ type: story_art aspectRatio: AR_16_9 size: large variant: blur } ,{ type: story_art aspectRatio: AR_16_9 size: large } ,{ type: story_art aspectRatio: AR_4_3 size: large } ,{ type: hero aspectRatio: AR_16_9 size: large } ,{ type: hero aspectRatio: AR_16_9 size: large variant: blur } ,{ type: hero aspectRatio: AR_16_6 size: large } ,{ type: hero aspectRatio: AR_16_6 size: large variant: blur } ,{ type: title_treatment aspectRatio: AR_16_6 size: medium } ]) { type aspectRatio variant location } duration releaseYear credits { __typename ... on Actor { name role } ... on Crew { name role } } underlyingId widgetRef(supportedTemplates: [\"promotional_banner\"]) { id templateName } imdbData { imdbLogo rating } descriptiveAudio { available logo } } }"

    // Returned by name(); it matches the operation name Movie declared in the document.
    public const val OPERATION_NAME: String = "Movie"
  }
}
