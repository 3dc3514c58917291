/*
 * Defines a GraphQL query that fetches the episodes of one season and turns the response into
 * Kotlin data classes. The query text, its name and a fixed identifier come from the companion
 * object. Variable writing goes to EpisodesQuery_VariablesAdapter and response parsing to
 * EpisodesQuery_ResponseAdapter. The classes below follow the shape of the query text: Data holds
 * Episodes, Episodes holds Edges, each Edge holds a Node, and each Node holds a Rating and its
 * Images.
 */
package com.norrivan.epix.now

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.adapter.EpisodesQuery_ResponseAdapter
import com.norrivan.epix.now.adapter.EpisodesQuery_VariablesAdapter
import com.norrivan.epix.now.selections.EpisodesQuerySelections
import com.norrivan.epix.now.type.ImageSizeEnum
import com.norrivan.epix.now.type.ImageTypeEnum

/**
 * seasonId fills the $seasonId variable, which the document declares as ID!, so it cannot be null.
 */
data class EpisodesQuery(
  val seasonId: String,
) : Query<EpisodesQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    withDefaultValues: Boolean,
  ) {
    EpisodesQuery_VariablesAdapter.serializeVariables(writer, this, customScalarAdapters, withDefaultValues)
  }

  /**
   * Response JSON is read into Data by the generated object adapter.
   */
  override fun adapter(): Adapter<Data> = EpisodesQuery_ResponseAdapter.Data.obj()

  /**
   * Describes the root field "data" of type Query, with the nested selections taken from
   * EpisodesQuerySelections.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.norrivan.epix.now.type.Query.type
    ).selections(EpisodesQuerySelections.__root).build()

  data class Data(
    val episodes: Episodes,
  ) : Query.Data

  /**
   * Both edges and each Edge.node may be null, so callers must check each level before reading a
   * Node.
   */
  data class Episodes(
    val edges: List<Edge>?,
  )

  data class Edge(
    val node: Node?,
  )

  /**
   * Among the scalars, only duration may be null.
   */
  data class Node(
    val id: String,
    val movieId: Int,
    val shortTitle: String,
    val duration: Int?,
    val description: String,
    val rating: Rating,
    val releaseYear: Int,
    val number: Int,
    val seasonNumber: Int,
    val numberedTitle: String,
    val title1: String,
    val free: Boolean,
    val images: List<Image>,
  )

  data class Rating(
    val value: String,
  )

  /**
   * The query asks for three story_art variants: 16:9 large, 16:9 medium and 4:3 large.
   */
  data class Image(
    val type: ImageTypeEnum,
    val aspectRatio: String,
    val size: ImageSizeEnum,
    val location: String,
  )

  companion object {
    const val OPERATION_ID: String =
        "f6244a3b72c144dd50b21e9be6993ec74c6b316c4fa8c18951686c041692c572"

    /**
     * ${'$'} writes a literal dollar sign, so Kotlin does not treat $seasonId as a template.
     */
    val OPERATION_DOCUMENT: String
      get() = "query Episodes(${'$'}seasonId: ID!) { episodes(seasonId: ${'$'}seasonId) { edges { node { id movieId shortTitle duration description rating { value } releaseYear number seasonNumber numberedTitle title1 free images(types: [{ type: story_art aspectRatio: AR_16_9 size: large } ,{ type: story_art aspectRatio: AR_16_9 size: medium } ,{ type: story_art aspectRatio: AR_4_3 size: large } ]) { type aspectRatio size location } } } } }"

    const val OPERATION_NAME: String = "Episodes"
  }
}
