/*
 * Describes the fields the channels query reads: a non-null channels connection whose nodes list
 * carries each channel's names, playlist id, transparent logo, next start time and currently
 * playing item. The nowPlaying item is a union whose fields come from the shared
 * LiveTvContentSelections fragment. No arguments are passed anywhere in this tree.
 */
package com.norrivan.epix.now.selections

import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.fragment.selections.LiveTvContentSelections
import com.norrivan.epix.now.type.Channel
import com.norrivan.epix.now.type.ChannelsConnection
import com.norrivan.epix.now.type.GraphQLInt
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.LiveChannelContentUnion

object ChannelsQuerySelections {
  /**
   * __typename lets the runtime match the returned union member; the fragment applies when it is
   * an Episode or a Movie.
   */
  private val __nowPlaying: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
      typeCondition = "LiveChannelContentUnion",
      possibleTypes = listOf("Episode", "Movie")
    ).selections(LiveTvContentSelections.__root).build()
  )

  /**
   * nextItemStartTime and nowPlaying have no notNull and may be null for a channel; the other four
   * fields are non-null.
   */
  private val __nodes: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "name",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "shortName",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "nextItemStartTime",
      type = GraphQLInt.type
    ).build(),
    CompiledField.Builder(
      name = "playlistId",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "logoTransparent",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "nowPlaying",
      type = LiveChannelContentUnion.type
    ).selections(__nowPlaying).build()
  )

  /**
   * nodes uses list() with no notNull on either level, so both the list and each channel in it may
   * be null.
   */
  private val __channels: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "nodes",
      type = Channel.type.list()
    ).selections(__nodes).build()
  )

  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "channels",
      type = ChannelsConnection.type.notNull()
    ).selections(__channels).build()
  )
}
