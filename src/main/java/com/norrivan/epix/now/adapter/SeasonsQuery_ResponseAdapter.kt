/*
 * Converts the seasons query response between JSON and SeasonsQuery model objects, using one
 * adapter per nested object. fromJson descends from Data to Seasons, Node, Extra, OnVideo and
 * Image. Each step reads its listed keys in a selectName loop, then rejects absent required fields
 * through missingField. Extra is the only polymorphic step: it reads "__typename", and only for
 * Video does it rewind the buffered object and parse it again as OnVideo. toJson walks the same
 * chain and writes OnVideo's fields inline into the Extra object.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.IntAdapter
import com.apollographql.apollo.api.NullableStringAdapter
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.evaluate
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.obj
import com.apollographql.apollo.api.possibleTypes
import com.norrivan.epix.now.SeasonsQuery
import com.norrivan.epix.now.type.ImageTypeEnum
import com.norrivan.epix.now.type.adapter.ImageTypeEnum_ResponseAdapter

public object SeasonsQuery_ResponseAdapter {
  /**
   * @nodoc
   */
  public object Data : Adapter<SeasonsQuery.Data> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "seasons"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SeasonsQuery.Data {
      var seasons: SeasonsQuery.Seasons? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // The seasons key is required, and it is read as an unbuffered object because Seasons
          // never rewinds.
          0 -> seasons = Seasons.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return SeasonsQuery.Data(
        seasons = seasons ?: missingField(reader, "seasons")
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SeasonsQuery.Data
    ) {
      writer.name("seasons")
      Seasons.obj().toJson(writer, customScalarAdapters, value.seasons)
    }
  }

  /**
   * @nodoc
   */
  public object Seasons : Adapter<SeasonsQuery.Seasons> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "nodes"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SeasonsQuery.Seasons {
      var nodes: List<SeasonsQuery.Node?>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Both the list and its elements may be null. A missing key or a JSON null leaves nodes
          // null.
          0 -> nodes = Node.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Null elements are dropped, so [a, null, b] becomes [a, b], while a null list stays null.
      return SeasonsQuery.Seasons(
        nodes = nodes?.filterNotNull()
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SeasonsQuery.Seasons
    ) {
      writer.name("nodes")
      Node.obj().nullable().list().nullable().toJson(writer, customScalarAdapters, value.nodes)
    }
  }

  /**
   * @nodoc
   */
  public object Node : Adapter<SeasonsQuery.Node> {
    /**
     * selectName returns a position in this list, and the when branches below match on that
     * position, so the order here and the branch numbers must agree.
     */
    public val RESPONSE_NAMES: List<String> = listOf(
      "id",
      "title",
      "number",
      "extras"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SeasonsQuery.Node {
      var id: String? = null
      var title: String? = null
      var number: Int? = null
      var extras: List<SeasonsQuery.Extra>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> title = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> number = IntAdapter.fromJson(reader, customScalarAdapters)
          // Each element is wrapped in obj(true) so that it is buffered and Extra.fromJson can
          // rewind it. The list itself may be null or absent, but its elements may not.
          3 -> extras = Extra.obj(true).list().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // id, title and number are required. extras stays null when the key is absent.
      return SeasonsQuery.Node(
        id = id ?: missingField(reader, "id"),
        title = title ?: missingField(reader, "title"),
        number = number ?: missingField(reader, "number"),
        extras = extras
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SeasonsQuery.Node
    ) {
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("title")
      StringAdapter.toJson(writer, customScalarAdapters, value.title)
      writer.name("number")
      IntAdapter.toJson(writer, customScalarAdapters, value.number)
      writer.name("extras")
      Extra.obj(true).list().nullable().toJson(writer, customScalarAdapters, value.extras)
    }
  }

  /**
   * @nodoc
   */
  public object Extra : Adapter<SeasonsQuery.Extra> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "__typename"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SeasonsQuery.Extra {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Without a __typename the variant cannot be chosen, so parsing stops with an exception.
      __typename ?: throw IllegalStateException("__typename was not found")

      var onVideo: SeasonsQuery.OnVideo? = null
      // This is true only when __typename is "Video". It is checked against the scalar adapters'
      // false variables and deferred fragment identifiers, with no label.
      var condition_0: Boolean =
        possibleTypes("Video").evaluate(customScalarAdapters.falseVariables, __typename,
          customScalarAdapters.deferredFragmentIdentifiers, null)
      if (condition_0) {
        // The first loop has passed the object's fields, so the reader returns to its start before
        // OnVideo reads id, title, duration1 and images.
        reader.rewind()
        onVideo = OnVideo.fromJson(reader, customScalarAdapters)
      }
      // For any other type, onVideo stays null and only __typename is kept.
      return SeasonsQuery.Extra(
        __typename = __typename,
        onVideo = onVideo
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SeasonsQuery.Extra
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // On output the variant is chosen by whether onVideo is present, not by __typename. Its
      // fields are written into the same object with no separate key.
      val condition_0 = value.onVideo != null
      if (condition_0) {
        OnVideo.toJson(writer, customScalarAdapters, value.onVideo!!)
      }
    }
  }

  /**
   * @nodoc
   */
  public object OnVideo : Adapter<SeasonsQuery.OnVideo> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "id",
      "title",
      "duration1",
      "images"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SeasonsQuery.OnVideo {
      var id: String? = null
      var title: String? = null
      var duration1: String? = null
      var images: List<SeasonsQuery.Image>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> title = StringAdapter.fromJson(reader, customScalarAdapters)
          // duration1 is the only optional field here: a JSON null or a missing key both leave it
          // null.
          2 -> duration1 = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // images must be present and is a non-null list of non-null objects.
          3 -> images = Image.obj().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return SeasonsQuery.OnVideo(
        id = id ?: missingField(reader, "id"),
        title = title ?: missingField(reader, "title"),
        duration1 = duration1,
        images = images ?: missingField(reader, "images")
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SeasonsQuery.OnVideo
    ) {
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("title")
      StringAdapter.toJson(writer, customScalarAdapters, value.title)
      writer.name("duration1")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.duration1)
      writer.name("images")
      Image.obj().list().toJson(writer, customScalarAdapters, value.images)
    }
  }

  /**
   * @nodoc
   */
  public object Image : Adapter<SeasonsQuery.Image> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "type",
      "aspectRatio",
      "location"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SeasonsQuery.Image {
      var type: ImageTypeEnum? = null
      var aspectRatio: String? = null
      var location: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // type is decoded by the adapter for ImageTypeEnum.
          0 -> type = ImageTypeEnum_ResponseAdapter.fromJson(reader, customScalarAdapters)
          1 -> aspectRatio = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> location = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // All three fields are required, and a missing one makes missingField fail the parse.
      return SeasonsQuery.Image(
        type = type ?: missingField(reader, "type"),
        aspectRatio = aspectRatio ?: missingField(reader, "aspectRatio"),
        location = location ?: missingField(reader, "location")
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SeasonsQuery.Image
    ) {
      writer.name("type")
      ImageTypeEnum_ResponseAdapter.toJson(writer, customScalarAdapters, value.type)
      writer.name("aspectRatio")
      StringAdapter.toJson(writer, customScalarAdapters, value.aspectRatio)
      writer.name("location")
      StringAdapter.toJson(writer, customScalarAdapters, value.location)
    }
  }
}
