/*
 * Converts the JSON of an EpisodesQuery response into its Kotlin model classes and back, one
 * adapter object per nested type. Data holds Episodes, which holds a list of Edge, each Edge an
 * optional Node, and each Node a Rating and a list of Image. Every fromJson loops over
 * reader.selectName, stores each matched field in a local variable, then builds the model, failing
 * through missingField when a required field never appeared. The nested adapters are wrapped in
 * obj(), which opens and closes the JSON object around the inner fromJson or toJson, so the loops
 * here only see that object's fields. Each toJson writes the fields in RESPONSE_NAMES order.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.BooleanAdapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.IntAdapter
import com.apollographql.apollo.api.NullableIntAdapter
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.EpisodesQuery
import com.norrivan.epix.now.type.ImageSizeEnum
import com.norrivan.epix.now.type.ImageTypeEnum
import com.norrivan.epix.now.type.adapter.ImageSizeEnum_ResponseAdapter
import com.norrivan.epix.now.type.adapter.ImageTypeEnum_ResponseAdapter

object EpisodesQuery_ResponseAdapter {
  object Data : Adapter<EpisodesQuery.Data> {
    /**
     * The position of each name is the index that selectName returns, so it must match the
     * numbered branch in fromJson. Reordering this list without renumbering the branches would
     * store values in the wrong fields.
     */
    val RESPONSE_NAMES: List<String> = listOf(
      "episodes"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): EpisodesQuery.Data {
      var episodes: EpisodesQuery.Episodes? = null
      while (true) {
        // selectName matches fields by name, so the order of keys in the JSON does not matter. Per
        // Apollo's reader, it skips keys not in the list and returns -1 at the end of the object,
        // which reaches else and ends the loop. A key seen twice overwrites the earlier value.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> episodes = Episodes.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // "episodes" is required, so a response without it fails here instead of building a Data
      // with a null field.
      return EpisodesQuery.Data(
        episodes = episodes ?: missingField(reader, "episodes")
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: EpisodesQuery.Data
    ) {
      // writer.name returns the same writer, and let passes it on as it so the value is written
      // right after its name.
      writer.name("episodes")
        .let {
          Episodes.obj().toJson(it, customScalarAdapters, value.episodes)
        }
    }
  }

  object Episodes : Adapter<EpisodesQuery.Episodes> {
    val RESPONSE_NAMES: List<String> = listOf(
      "edges"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        EpisodesQuery.Episodes {
      // Edges are read with nullable on both the list and each element, so both a JSON null list
      // and null entries inside it are accepted.
      var edges: List<EpisodesQuery.Edge?>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> edges =
              Edge.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Null entries are dropped. For edges [e1, null, e2], the model keeps [e1, e2], and toJson
      // then writes two elements, not three. A missing or null "edges" gives null instead of an
      // error, because no missingField check is made.
      return EpisodesQuery.Episodes(
        edges = edges?.filterNotNull()
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: EpisodesQuery.Episodes
    ) {
      writer.name("edges")
        .let {
          Edge.obj().nullable().list().nullable().toJson(it, customScalarAdapters, value.edges)
        }
    }
  }

  object Edge : Adapter<EpisodesQuery.Edge> {
    val RESPONSE_NAMES: List<String> = listOf(
      "node"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        EpisodesQuery.Edge {
      var node: EpisodesQuery.Node? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // A null or absent "node" is kept as null. Edge has no required fields.
          0 -> node = Node.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return EpisodesQuery.Edge(
        node = node
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: EpisodesQuery.Edge
    ) {
      writer.name("node")
        .let {
          Node.obj().nullable().toJson(it, customScalarAdapters, value.node)
        }
    }
  }

  object Node : Adapter<EpisodesQuery.Node> {
    /**
     * The thirteen names map to indexes 0 through 12 in the branches below.
     */
    val RESPONSE_NAMES: List<String> = listOf(
      "id",
      "movieId",
      "shortTitle",
      "duration",
      "description",
      "rating",
      "releaseYear",
      "number",
      "seasonNumber",
      "numberedTitle",
      "title1",
      "free",
      "images"
    )

    /**
     * Every field except duration goes through missingField after the loop. A Node therefore needs
     * all twelve other keys, and one absent key fails the whole response.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        EpisodesQuery.Node {
      var id: String? = null
      var movieId: Int? = null
      var shortTitle: String? = null
      var duration: Int? = null
      var description: String? = null
      var rating: EpisodesQuery.Rating? = null
      var releaseYear: Int? = null
      var number: Int? = null
      var seasonNumber: Int? = null
      var numberedTitle: String? = null
      var title1: String? = null
      var free: Boolean? = null
      var images: List<EpisodesQuery.Image>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> movieId = IntAdapter.fromJson(reader, customScalarAdapters)
          2 -> shortTitle = StringAdapter.fromJson(reader, customScalarAdapters)
          // duration uses NullableIntAdapter, so a JSON null is stored as null. It is also the one
          // field with no missingField check. For example, {"duration": null} and an object with
          // no "duration" key both give duration = null.
          3 -> duration = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          4 -> description = StringAdapter.fromJson(reader, customScalarAdapters)
          5 -> rating = Rating.obj().fromJson(reader, customScalarAdapters)
          6 -> releaseYear = IntAdapter.fromJson(reader, customScalarAdapters)
          7 -> number = IntAdapter.fromJson(reader, customScalarAdapters)
          8 -> seasonNumber = IntAdapter.fromJson(reader, customScalarAdapters)
          9 -> numberedTitle = StringAdapter.fromJson(reader, customScalarAdapters)
          10 -> title1 = StringAdapter.fromJson(reader, customScalarAdapters)
          11 -> free = BooleanAdapter.fromJson(reader, customScalarAdapters)
          // images is a non-nullable list of non-nullable objects. A null entry or a null array is
          // not accepted here, unlike edges.
          12 -> images = Image.obj().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // The elvis checks run only after the whole object has been read, so the error names the
      // first missing field in this list, not in the JSON.
      return EpisodesQuery.Node(
        id = id ?: missingField(reader, "id"),
        movieId = movieId ?: missingField(reader, "movieId"),
        shortTitle = shortTitle ?: missingField(reader, "shortTitle"),
        duration = duration,
        description = description ?: missingField(reader, "description"),
        rating = rating ?: missingField(reader, "rating"),
        releaseYear = releaseYear ?: missingField(reader, "releaseYear"),
        number = number ?: missingField(reader, "number"),
        seasonNumber = seasonNumber ?: missingField(reader, "seasonNumber"),
        numberedTitle = numberedTitle ?: missingField(reader, "numberedTitle"),
        title1 = title1 ?: missingField(reader, "title1"),
        free = free ?: missingField(reader, "free"),
        images = images ?: missingField(reader, "images")
      )
    }

    /**
     * Writes all thirteen fields in a fixed order, including duration when it is null, so the
     * output always carries every key that fromJson needs.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: EpisodesQuery.Node
    ) {
      writer.name("id")
        .let() {
          StringAdapter.toJson(it, customScalarAdapters, value.id)
        }

      writer.name("movieId")
        .let() {
          IntAdapter.toJson(it, customScalarAdapters, value.movieId)
        }

      writer.name("shortTitle")
        .let() {
          StringAdapter.toJson(it, customScalarAdapters, value.shortTitle)
        }

      writer.name("duration")
        .let() {
          NullableIntAdapter.toJson(it, customScalarAdapters, value.duration)
        }

      writer.name("description")
        .let() {
          StringAdapter.toJson(it, customScalarAdapters, value.description)
        }

      writer.name("rating")
        .let() {
          Rating.obj().toJson(it, customScalarAdapters, value.rating)
        }

      writer.name("releaseYear")
        .let() {
          IntAdapter.toJson(it, customScalarAdapters, value.releaseYear)
        }

      writer.name("number")
        .let() {
          IntAdapter.toJson(it, customScalarAdapters, value.number)
        }

      writer.name("seasonNumber")
        .let() {
          IntAdapter.toJson(it, customScalarAdapters, value.seasonNumber)
        }

      writer.name("numberedTitle")
        .let() {
          StringAdapter.toJson(it, customScalarAdapters, value.numberedTitle)
        }

      writer.name("title1")
        .let() {
          StringAdapter.toJson(it, customScalarAdapters, value.title1)
        }

      writer.name("free")
        .let() {
          BooleanAdapter.toJson(it, customScalarAdapters, value.free)
        }

      writer.name("images")
        .let {
          Image.obj().list().toJson(it, customScalarAdapters, value.images)
        }
    }
  }

  /**
   * Wraps a single required string field. A Rating object without "value" fails, which then also
   * fails the Node containing it.
   */
  object Rating : Adapter<EpisodesQuery.Rating> {
    val RESPONSE_NAMES: List<String> = listOf(
      "value"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        EpisodesQuery.Rating {
      var value: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> value = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return EpisodesQuery.Rating(
        value = value ?: missingField(reader, "value")
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: EpisodesQuery.Rating
    ) {
      writer.name("value")
        .let() {
          StringAdapter.toJson(it, customScalarAdapters, value.value)
        }
    }
  }

  /**
   * Reads one image description. type and size go through the generated enum adapters, and
   * aspectRatio and location are plain strings.
   */
  object Image : Adapter<EpisodesQuery.Image> {
    val RESPONSE_NAMES: List<String> = listOf(
      "type",
      "aspectRatio",
      "size",
      "location"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        EpisodesQuery.Image {
      var type: ImageTypeEnum? = null
      var aspectRatio: String? = null
      var size: ImageSizeEnum? = null
      var location: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> type = ImageTypeEnum_ResponseAdapter.fromJson(reader, customScalarAdapters)
          1 -> aspectRatio = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> size = ImageSizeEnum_ResponseAdapter.fromJson(reader, customScalarAdapters)
          3 -> location = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // All four image fields are required. If an image lacks any of them, missingField is
      // reached, and the list in Node.fromJson that holds the image fails with it.
      return EpisodesQuery.Image(
        type = type ?: missingField(reader, "type"),
        aspectRatio = aspectRatio ?: missingField(reader, "aspectRatio"),
        size = size ?: missingField(reader, "size"),
        location = location ?: missingField(reader, "location")
      )
    }

    /**
     * The enum adapters write type and size, so their JSON form is whatever those adapters
     * produce. The two strings are written as they are.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: EpisodesQuery.Image
    ) {
      writer.name("type")
        .let {
          ImageTypeEnum_ResponseAdapter.toJson(it, customScalarAdapters, value.type)
        }

      writer.name("aspectRatio")
        .let {
          StringAdapter.toJson(it, customScalarAdapters, value.aspectRatio)
        }

      writer.name("size")
        .let {
          ImageSizeEnum_ResponseAdapter.toJson(it, customScalarAdapters, value.size)
        }

      writer.name("location")
        .let {
          StringAdapter.toJson(it, customScalarAdapters, value.location)
        }
    }
  }
}
