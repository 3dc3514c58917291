/*
 * Converts the JSON of the channels query response to ChannelsQuery objects and back, one adapter
 * object per level: Data holds channels, Channels a list of nodes, each Node the channel fields
 * and an optional nowPlaying, and NowPlaying a __typename plus a live TV fragment. Data reads keys
 * directly, so the caller must already be inside the response object. Each nested level is wrapped
 * in obj(), which enters and leaves that object for it. Each RESPONSE_NAMES list fixes the indices
 * its when branches match.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.NullableIntAdapter
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.ChannelsQuery
import com.norrivan.epix.now.fragment.LiveTvContentImpl_ResponseAdapter

object ChannelsQuery_ResponseAdapter {

      object Data : Adapter<ChannelsQuery.Data> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ChannelsQuery.Data {
            var _channels: ChannelsQuery.Channels? = null
      // Index 0 stores channels and any other selectName result ends the loop; a repeated key
      // overwrites the earlier value.
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _channels =
              Channels.obj().fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      // channels is required: if the key never came, _channels is still null and missingField
      // fails the parse.
      if (_channels == null) {
        missingField(reader, "channels")
      }
      return ChannelsQuery.Data(_channels)
    }
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: ChannelsQuery.Data
    ) {
            // The key is written first; obj() opens and closes the nested object around what
            // Channels writes.
            writer.name("channels")
              Channels.obj().toJson(writer, customScalarAdapters, value.channels)

    }

        val RESPONSE_NAMES: List<String> = listOf("channels")
      }
  object Channels : Adapter<ChannelsQuery.Channels> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ChannelsQuery.Channels {
            var _nodes: List<ChannelsQuery.Node?>? = null
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Both the list and its elements may be null, and no missing check follows, so an absent
          // or null nodes gives no list rather than an error.
          0 -> _nodes =
              Node.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      // Null elements are dropped, e.g. [A, null, B] becomes [A, B], while a null list stays null;
      // toJson writes value.nodes as given.
      return ChannelsQuery.Channels(_nodes?.filterNotNull())
    }
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: ChannelsQuery.Channels
    ) {
            writer.name("nodes")
              Node.obj().nullable().list().nullable().toJson(writer, customScalarAdapters, value.nodes)

    }

        val RESPONSE_NAMES: List<String> = listOf("nodes")
      }
  object Node : Adapter<ChannelsQuery.Node> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ChannelsQuery.Node {
            var _name: String? = null
            var _shortName: String? = null
            var _nextItemStartTime: Int? = null
            var _playlistId: String? = null
            var _logoTransparent: String? = null
            var _nowPlaying: ChannelsQuery.NowPlaying? = null
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _name =
              StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _shortName =
              StringAdapter.fromJson(reader, customScalarAdapters)
          // NullableIntAdapter accepts JSON null and nothing checks this field below, so
          // nextItemStartTime may be absent or null.
          2 -> _nextItemStartTime =
              NullableIntAdapter.fromJson(reader, customScalarAdapters)
          3 -> _playlistId =
              StringAdapter.fromJson(reader, customScalarAdapters)
          4 -> _logoTransparent =
              StringAdapter.fromJson(reader, customScalarAdapters)
          // obj(true) buffers the nowPlaying object so NowPlaying.fromJson can rewind and read it
          // twice; nullable turns a JSON null into no nowPlaying.
          5 -> _nowPlaying =
              NowPlaying.obj(true).nullable().fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      // StringAdapter does not yield null, so null here means the key was absent; these four
      // fields are required, nextItemStartTime and nowPlaying are not.
      if (_name == null) {
        missingField(reader, "name")
      }
      if (_shortName == null) {
        missingField(reader, "shortName")
      }
      if (_playlistId == null) {
        missingField(reader, "playlistId")
      }
      if (_logoTransparent == null) {
        missingField(reader, "logoTransparent")
      }
      return ChannelsQuery.Node(_name, _shortName, _nextItemStartTime, _playlistId, _logoTransparent, _nowPlaying)
    }
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: ChannelsQuery.Node
    ) {
            writer.name("name")
              StringAdapter.toJson(writer, customScalarAdapters, value.name)
            writer.name("shortName")
              StringAdapter.toJson(writer, customScalarAdapters, value.shortName)
            writer.name("nextItemStartTime")
              NullableIntAdapter.toJson(writer, customScalarAdapters, value.nextItemStartTime)
            writer.name("playlistId")
              StringAdapter.toJson(writer, customScalarAdapters, value.playlistId)
            writer.name("logoTransparent")
              StringAdapter.toJson(writer, customScalarAdapters, value.logoTransparent)
            writer.name("nowPlaying")
              NowPlaying.obj(true).nullable().toJson(writer, customScalarAdapters, value.nowPlaying)

    }

        val RESPONSE_NAMES: List<String> = listOf("name", "shortName", "nextItemStartTime", "playlistId", "logoTransparent", "nowPlaying")
      }
  object NowPlaying : Adapter<ChannelsQuery.NowPlaying> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ChannelsQuery.NowPlaying {
            var _typename: String? = null
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _typename =
              StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      // Re-read the same object to parse the fragment fields
      reader.rewind()
            // rewind returns to the start of the buffered object, so the fragment adapter sees all
            // its fields; this relies on Node reading nowPlaying through obj(true).
            val liveTvContent = LiveTvContentImpl_ResponseAdapter.LiveTvContent.fromJson(reader, customScalarAdapters)

      // Checked after the fragment pass, so a fragment error surfaces before a missing __typename
      // does.
      if (_typename == null) {
        missingField(reader, "__typename")
      }
      return ChannelsQuery.NowPlaying(_typename, liveTvContent)
    }
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: ChannelsQuery.NowPlaying
    ) {
            writer.name("__typename")
              StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

            // Fragment fields go into the same object after __typename, matching the single object
            // fromJson reads.
            LiveTvContentImpl_ResponseAdapter.LiveTvContent.toJson(writer, customScalarAdapters, value.liveTvContent)
    }

        val RESPONSE_NAMES: List<String> = listOf("__typename")
      }
}
