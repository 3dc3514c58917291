/*
 * Defines a GraphQL query with no variables that fetches each channel's names, playlist id, logo
 * and next start time, along with the content now playing on it. Because the query holds no state,
 * equality and hashing depend only on the class. serializeVariables writes nothing. The response
 * adapter turns the reply into Data, then Channels, then Node and NowPlaying.
 */
package com.norrivan.epix.now

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.adapter.ChannelsQuery_ResponseAdapter
import com.norrivan.epix.now.fragment.LiveTvContent
import com.norrivan.epix.now.selections.ChannelsQuerySelections

class ChannelsQuery : Query<ChannelsQuery.Data> {
  /**
   * The class has no properties, so any two ChannelsQuery instances compare equal, and hashCode
   * follows the same rule.
   */
  override fun equals(other: Any?): Boolean = other != null && other::class == this::class

  override fun hashCode(): Int = this::class.hashCode()

  data class Data(
    val channels: Channels
  ) : Query.Data

  /**
   * nodes may be null, so callers must handle a missing list as well as an empty one.
   */
  data class Channels(
    val nodes: List<Node>?
  )

  data class Node(
    val name: String,
    val shortName: String,
    val nextItemStartTime: Int?,
    val playlistId: String,
    val logoTransparent: String,
    val nowPlaying: NowPlaying?
  )

  /**
   * nowPlaying is a union, and the LiveTvContent fragment carries the fields for both its Episode
   * and Movie members.
   */
  data class NowPlaying(
    val __typename: String,
    val liveTvContent: LiveTvContent
  )

  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  /**
   * The body is empty because the document declares no variables.
   */
  override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    withDefaultValues: Boolean,
  ) {
  }

  override fun adapter(): Adapter<Data> = ChannelsQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.norrivan.epix.now.type.Query.type
  ).selections(ChannelsQuerySelections.__root).build()

  companion object {
    const val OPERATION_ID: String =
        "c92747b193e547ace1fa69ce8a601c79911c92d3a3f32d116ab753bf8af8ddf6"

    // In the fragment, the Episode duration is aliased to episodeDuration so it does not clash
    // with the Movie duration field selected in the same union.
    val OPERATION_DOCUMENT: String
      get() =
          "query Channels { channels { nodes { name shortName nextItemStartTime playlistId logoTransparent nowPlaying { __typename ...LiveTvContent } } } }  fragment LiveTvContent on LiveChannelContentUnion { __typename ... on Episode { title images(types: [{ type: story_art aspectRatio: AR_16_9 size: large } ]) { location } rating { value } episodeDuration: duration releaseYear series { underlyingId } } ... on Movie { underlyingId title images(types: [{ type: story_art aspectRatio: AR_16_9 size: large } ]) { location } mpaaRating duration releaseYear } }"

    const val OPERATION_NAME: String = "Channels"
  }
}
