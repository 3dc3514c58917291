/*
 * Describes an Apollo GraphQL query that fetches the poster image locations of one series by its
 * id. The variables adapter writes the id variable, and the response adapter parses the reply into
 * Data, then Series, then Image. Only each image's location string is kept. The companion object
 * supplies the operation id, document text and name.
 */
package com.norrivan.epix.now

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.adapter.SeriesPosterQuery_ResponseAdapter
import com.norrivan.epix.now.adapter.SeriesPosterQuery_VariablesAdapter
import com.norrivan.epix.now.selections.SeriesPosterQuerySelections

class SeriesPosterQuery(
  val id: String
) : Query<SeriesPosterQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    withDefaultValues: Boolean,
  ) {
    // Writes the $id variable through the generated adapter and passes withDefaultValues through
    // as given.
    SeriesPosterQuery_VariablesAdapter.serializeVariables(writer, this, customScalarAdapters,
        withDefaultValues)
  }

  override fun adapter(): Adapter<Data> = SeriesPosterQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.norrivan.epix.now.type.Query.type
  ).selections(SeriesPosterQuerySelections.__root)
      .build()

  data class Data(
    val series: Series
  ) : Query.Data

  /**
   * images is non-null but can hold any number of entries, including none.
   */
  data class Series(
    val images: List<Image>
  )

  data class Image(
    val location: String
  )

  companion object {
    const val OPERATION_ID: String =
        "90dd79e008afde614bef3782018d42a07d96e648b727555274f7fb0e102c6d10"

    /**
     * Only large story_art images at 4:3 are requested, so every returned location refers to that
     * single variant.
     */
    val OPERATION_DOCUMENT: String
      get() =
        "query SeriesPoster(\$id: ID!) { series(id: \$id) { images(types: [{ type: story_art aspectRatio: AR_4_3 size: large } ]) { location } } }"

    const val OPERATION_NAME: String = "SeriesPoster"
  }
}
