/*
 * Describes the MobileGenres GraphQL query for Apollo, which fetches each genre's name and
 * optional collectionShortName. The companion object holds the document, operation ID and name,
 * response adapter and root field, and the overriding methods return them. The query declares no
 * variables, so serializeVariables writes nothing.
 */
package com.norrivan.epix.now

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.ExecutableDefinition
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.adapter.MobileGenresQuery_ResponseAdapter
import com.norrivan.epix.now.selections.MobileGenresQuerySelections

class MobileGenresQuery() : Query<MobileGenresQuery.Data> {
  /**
   * All instances compare equal and share the class hash, since the query carries no arguments.
   */
  override fun equals(other: Any?): Boolean = other != null && this::class == other::class

  override fun hashCode(): Int = this::class.hashCode()

  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun adapter(): Adapter<Data> = ADAPTER

  override fun rootField(): CompiledField = ROOT_FIELD

  override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    withDefaultValues: Boolean,
  ) {
  }

  companion object : ExecutableDefinition<MobileGenresQuery.Data> {
    const val OPERATION_ID: String = "e69284dea5ae55154e70fc1da52c0cdf0ef11b985bf91059b655fcfbcf7266aa"

    val OPERATION_DOCUMENT: String = "query MobileGenres { genres { name collectionShortName } }"

    const val OPERATION_NAME: String = "MobileGenres"

    override val ADAPTER: Adapter<MobileGenresQuery.Data> = MobileGenresQuery_ResponseAdapter.Data.obj()

    override val ROOT_FIELD: CompiledField = CompiledField.Builder(
      name = "data",
      type = com.norrivan.epix.now.type.Query.type
    ).selections(MobileGenresQuerySelections.__root).build()
  }

  /**
   * genres itself is non-null, whereas each genre's collectionShortName may be null.
   */
  data class Data(
    val genres: List<Genre>,
  ) : Query.Data

  data class Genre(
    val name: String,
    val collectionShortName: String?,
  )
}
