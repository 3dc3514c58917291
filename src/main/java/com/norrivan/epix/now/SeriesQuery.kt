package com.norrivan.epix.now

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.adapter.SeriesQuery_ResponseAdapter
import com.norrivan.epix.now.adapter.SeriesQuery_VariablesAdapter
import com.norrivan.epix.now.selections.SeriesQuerySelections
import com.norrivan.epix.now.type.ImageTypeEnum
import com.norrivan.epix.now.type.ImageVariantEnum

/**
 * id is the only variable and is sent as the non-null ID argument $id.
 */
data class SeriesQuery(
  val id: String
) : Query<SeriesQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
      withDefaultValues: kotlin.Boolean) {
    SeriesQuery_VariablesAdapter.serializeVariables(writer, this, customScalarAdapters,
        withDefaultValues)
  }

  override fun adapter(): Adapter<Data> = SeriesQuery_ResponseAdapter.Data.obj()

  /**
   * Roots the selection tree at the response's "data" key, typed as the schema's Query.
   */
  override fun rootField(): CompiledField = CompiledField.Builder("data",
      com.norrivan.epix.now.type.Query.type)
      .selections(SeriesQuerySelections.__root)
      .build()

  /**
   * @param images Returns list of images for the content
   * @param credits Returns list of the names and roles of cast and crew
   * @param extras Returns list of extras associated with this content
   * @param trailer Trailer associated with this content
   */
  data class Series(
    val id: String,
    val shortName: String?,
    val amazonContentId: String,
    val title: String,
    val promotionalMessage: String?,
    val mpaaRating: String?,
    val seasonsEpisodesTitle: String?,
    val trailer: Trailer?,
    val labels: List<Label>,
    val shortDescription: String?,
    val genres: List<Genre>,
    val images: List<Image>,
    val airDates: AirDates,
    val credits: List<Credit>?,
    val widgetRef: WidgetRef?,
    val imdbData: ImdbData,
    val descriptiveAudio: DescriptiveAudio,
    val extras: List<Extra>?
  )

  data class Data(
    val series: Series
  ) : Query.Data

  /**
   * @param displayValue Returns value formatted and ready to display
   */
  data class AirDates(
    val displayValue: String?
  )

  /**
   * @param location Returns location of the image
   */
  data class Image(
    val type: ImageTypeEnum,
    val aspectRatio: String,
    val variant: ImageVariantEnum,
    val location: String
  )

  /**
   * The query passes only "promotional_banner" in supportedTemplates, which is why widgetRef is
   * nullable on Series.
   */
  data class WidgetRef(
    val id: Int,
    val templateName: String
  )

  data class Trailer(
    val id: String
  )

  data class Label(
    val text: String
  )

  data class Genre(
    val name: String
  )

  data class DescriptiveAudio(
    val available: Boolean,
    val logo: String
  )

  /**
   * @param name Returns name of the actor
   * @param role Returns role of the actor
   */
  data class OnActor(
    val name: String,
    val role: String
  )

  /**
   * @param name Returns name of the crew
   * @param role Returns role of the crew
   */
  data class OnCrew(
    val name: String,
    val role: String
  )

  /**
   * onVideo is filled only when __typename names the Video type of the inline fragment; other
   * extras leave it null.
   */
  data class Extra(
    val __typename: String,
    val onVideo: OnVideo?
  )

  /**
   * Image1 is separate from Image because the extras images selection asks for type, aspectRatio
   * and location only, with no variant.
   */
  data class Image1(
    val type: ImageTypeEnum,
    val aspectRatio: String,
    val location: String
  )

  /**
   * At most one of onActor and onCrew is set, matching __typename; either may be null for other
   * credit types.
   */
  data class Credit(
    val __typename: String,
    val onActor: OnActor?,
    val onCrew: OnCrew?
  )

  /**
   * @param imdbLogo Returns IMDb logo
   * @param rating Returns IMDb rating, or null if no rating exists
   */
  data class ImdbData(
    val imdbLogo: String,
    val rating: Double?
  )

  /**
   * @param images Returns list of images for the content
   */
  data class OnVideo(
    val id: String,
    val title: String,
    val duration1: String?,
    val images: List<Image1>
  )

  companion object {
    /**
     * Returned by id(), so it identifies this operation alongside OPERATION_DOCUMENT and must be
     * kept in step with it.
     */
    const val OPERATION_ID: String =
        "a85fba1f5304337cd939c3ee2d365371e3626b805edf92f30424db3d4389f2ce"

    val OPERATION_DOCUMENT: String
      get() {
        // The dollar signs are escaped so Kotlin does not interpolate them, and the server
        // receives the literal $id. Fields here must stay in step with the data classes and
        // SeriesQuerySelections. For example, the series images take variant, but extras images do
        // not.
        return "query Series(\$id: ID!) { series(id: \$id) { id shortName amazonContentId title promotionalMessage mpaaRating seasonsEpisodesTitle trailer { id } labels { text } shortDescription genres { name } images(types: [{ type: story_art aspectRatio: AR_16_9 size: large } ,{ type: story_art aspectRatio: AR_4_3 size: large } ,{ type: story_art aspectRatio: AR_16_9 size: large variant: blur } ,{ type: hero aspectRatio: AR_16_9 size: large } ,{ type: hero aspectRatio: AR_16_9 size: large variant: blur } ,{ type: hero aspectRatio: AR_16_6 size: large } ,{ type: hero aspectRatio: AR_16_6 size: large variant: blur } ,{ type: title_treatment aspectRatio: AR_16_6 size: medium } ]) { type aspectRatio variant location } airDates { displayValue } credits { __typename ... on Actor { name role } ... on Crew { name role } } widgetRef(supportedTemplates: [\"promotional_banner\"]) { id templateName } imdbData { imdbLogo rating } descriptiveAudio { available logo } extras { __typename ... on Video { id title duration1 images(types: [{ type: story_art aspectRatio: AR_16_9 size: large } ,{ type: poster aspectRatio: AR_4_3 size: large } ]) { type aspectRatio location } } } } }"
      }

    const val OPERATION_NAME: String = "Series"
  }
}
