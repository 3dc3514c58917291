/*
 * Describes an Apollo GraphQL query that fetches the seasons of one series, given the series id.
 * For each season it fetches the extras, and for extras that are videos, their title, duration and
 * images. The seriesId value is written as the query variable by the variables adapter. The
 * response JSON is read by the response adapter into the nested classes, from Data down to Image.
 * The companion object supplies the operation id, document text and name.
 */
package com.norrivan.epix.now

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.adapter.SeasonsQuery_ResponseAdapter
import com.norrivan.epix.now.adapter.SeasonsQuery_VariablesAdapter
import com.norrivan.epix.now.selections.SeasonsQuerySelections
import com.norrivan.epix.now.type.ImageTypeEnum

class SeasonsQuery(
  val seriesId: String
) : Query<SeasonsQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    withDefaultValues: Boolean,
  ) {
    // Hands the writing of $seriesId to the generated variables adapter and passes
    // withDefaultValues through unchanged.
    SeasonsQuery_VariablesAdapter.serializeVariables(writer, this, customScalarAdapters,
        withDefaultValues)
  }

  override fun adapter(): Adapter<Data> = SeasonsQuery_ResponseAdapter.Data.obj()

  /**
   * Root field named "data", typed as the schema's Query type, carrying this operation's generated
   * selection set.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.norrivan.epix.now.type.Query.type
  ).selections(SeasonsQuerySelections.__root)
      .build()

  data class Data(
    val seasons: Seasons
  ) : Query.Data

  /**
   * nodes is nullable, so a response without a season list parses to null rather than an empty
   * list.
   */
  data class Seasons(
    val nodes: List<Node>?
  )

  data class Node(
    val id: String,
    val title: String,
    val number: Int,
    val extras: List<Extra>?
  )

  /**
   * onVideo is set only when the extra is a Video, through the "... on Video" fragment; for other
   * types it is null and __typename names the actual type.
   */
  data class Extra(
    val __typename: String,
    val onVideo: OnVideo?
  )

  data class OnVideo(
    val id: String,
    val title: String,
    val duration1: String?,
    val images: List<Image>
  )

  data class Image(
    val type: ImageTypeEnum,
    val aspectRatio: String,
    val location: String
  )

  companion object {
    const val OPERATION_ID: String =
        "d7f20a2a8b4ace9c940ddeacc9cb49b2e031ed16577f0bd4216f75fd478997af"

    /**
     * Each video asks for two image variants, large story_art at 16:9 and large poster at 4:3.
     */
    val OPERATION_DOCUMENT: String
      get() =
        "query Seasons(\$seriesId: ID!) { seasons(seriesId: \$seriesId) { nodes { id title number extras { __typename ... on Video { id title duration1 images(types: [{ type: story_art aspectRatio: AR_16_9 size: large } ,{ type: poster aspectRatio: AR_4_3 size: large } ]) { type aspectRatio location } } } } } }"

    const val OPERATION_NAME: String = "Seasons"
  }
}
