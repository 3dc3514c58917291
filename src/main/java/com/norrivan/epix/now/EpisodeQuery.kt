/*
 * Describes a GraphQL read that looks up one episode by its ID and returns only its movieId. The
 * client library writes episodeId through serializeVariables, then parses the reply under data
 * using adapter and rootField into Data, whose episode may be null.
 */
package com.norrivan.epix.now

import com.apollographql.apollo.api.obj
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.norrivan.epix.now.adapter.EpisodeQuery_ResponseAdapter
import com.norrivan.epix.now.adapter.EpisodeQuery_VariablesAdapter
import com.norrivan.epix.now.selections.EpisodeQuerySelections

/**
 * episodeId is the only variable, and it maps to the required ID! argument in OPERATION_DOCUMENT.
 */
data class EpisodeQuery(
  val episodeId: String
) : Query<EpisodeQuery.Data> {
  public override fun id(): String = OPERATION_ID

  public override fun document(): String = OPERATION_DOCUMENT

  public override fun name(): String = OPERATION_NAME

  public override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    withDefaultValues: Boolean
  ) {
    EpisodeQuery_VariablesAdapter.serializeVariables(writer, this, customScalarAdapters,
        withDefaultValues)
  }

  public override fun adapter(): Adapter<Data> = EpisodeQuery_ResponseAdapter.Data.obj()

  public override fun rootField(): CompiledField = CompiledField.Builder(
      name = "data",
      type = com.norrivan.epix.now.type.Query.type
  ).selections(EpisodeQuerySelections.__root).build()

  public data class Data(
    public val episode: Episode?
  ) : Query.Data

  /**
   * movieId is a non-null Int, so reading it needs no null check once episode itself is present.
   */
  public data class Episode(
    public val movieId: Int
  )

  /**
   * OPERATION_ID identifies the document text, so changing the query text also means changing this
   * id.
   */
  public companion object {
    /**
     * The minimized GraphQL operation document
     */
    public val OPERATION_DOCUMENT: String = "query Episode(\$episodeId: ID!) { episode(episodeId: \$episodeId) { movieId } }"

    /**
     * Identifies the text of a query document
     */
    public const val OPERATION_ID: String =
        "861468ad009a4e0a438895957fe69c3401b638c2e126fa4c3bccbb376403fc43"

    public const val OPERATION_NAME: String = "Episode"
  }
}
