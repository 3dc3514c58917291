/*
 * Converts the Content fragment between Apollo JSON and its Kotlin model classes. On read, the
 * Content adapter first finds __typename. For each type condition that the typename satisfies
 * (Movie, Episode or Channel), it rewinds the reader and parses the same JSON object again with
 * OnMovie, OnEpisode or OnChannel. Those adapters reach the nested Link, Link1, Image, Image1 and
 * Series adapters through Apollo's obj() and list() wrappers. On write, the order is reversed:
 * __typename goes first, then the fields of each non-null type-specific part, all flattened into
 * one JSON object.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.IntAdapter
import com.apollographql.apollo.api.NullableIntAdapter
import com.apollographql.apollo.api.NullableStringAdapter
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.evaluate
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.obj
import com.apollographql.apollo.api.possibleTypes
import com.norrivan.epix.now.type.ImageTypeEnum
import com.norrivan.epix.now.type.adapter.ImageTypeEnum_ResponseAdapter

/**
 * Holds no mutable state: every nested adapter carries only a fixed RESPONSE_NAMES list, so the
 * same singleton serves every parse and write.
 */
object ContentImpl_ResponseAdapter {

  /**
   * Maps one image object inside an episode's images array to Content.Image1. Within this object,
   * OnEpisode is its only caller, through obj().list().
   */
  object Image1: Adapter<com.norrivan.epix.now.fragment.Content.Image1> {
    /**
     * The position of each name is the number that selectName returns and that the when branches
     * below match on: "location" is 0, "aspectRatio" 1, "type" 2. Reordering this list without
     * renumbering the branches would store values in the wrong variables.
     */
    val RESPONSE_NAMES: List<String> = listOf("location", "aspectRatio", "type")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.Content.Image1 {
      var _location: String? = null
      var _aspectRatio: String? = null
      var _type: ImageTypeEnum? = null
      // Fields are accepted in any order. If a name appears twice, the later value overwrites the
      // earlier one. The loop ends as soon as selectName returns anything other than 0, 1 or 2.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _location = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _aspectRatio = StringAdapter.fromJson(reader, customScalarAdapters)
          // Turning the string into an ImageTypeEnum value is left entirely to
          // ImageTypeEnum_ResponseAdapter.
          2 -> _type = ImageTypeEnum_ResponseAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // missingField throws, so construction is reached only when all three fields were present.
      // The checks run in declaration order, so when several fields are absent the error names
      // location first.
      if (_location == null) {
        missingField(reader, "location")
      }
      if (_aspectRatio == null) {
        missingField(reader, "aspectRatio")
      }
      if (_type == null) {
        missingField(reader, "type")
      }
      return com.norrivan.epix.now.fragment.Content.Image1(_location, _aspectRatio, _type)
    }

    /**
     * Writes only name/value pairs and opens no object itself. The obj() wrapper used by callers
     * supplies the enclosing braces. Keys come out in RESPONSE_NAMES order.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.Content.Image1
    ) {
      writer.name("location")
      StringAdapter.toJson(writer, customScalarAdapters, value.location)
      writer.name("aspectRatio")
      StringAdapter.toJson(writer, customScalarAdapters, value.aspectRatio)
      writer.name("type")
      ImageTypeEnum_ResponseAdapter.toJson(writer, customScalarAdapters, value.type)
    }
  }

  /**
   * Maps one element of an episode's links array to Content.Link1. It has a single required url
   * field.
   */
  object Link1: Adapter<com.norrivan.epix.now.fragment.Content.Link1> {
    val RESPONSE_NAMES: List<String> = listOf("url")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.Content.Link1 {
      var _url: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _url = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // A url that never appears makes missingField throw, which aborts the whole Content parse.
      if (_url == null) {
        missingField(reader, "url")
      }
      return com.norrivan.epix.now.fragment.Content.Link1(_url)
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.Content.Link1
    ) {
      writer.name("url")
      StringAdapter.toJson(writer, customScalarAdapters, value.url)
    }
  }

  /**
   * Maps the single series object nested in an episode. OnEpisode wraps it with obj() and no
   * list(), so JSON must hold one object here, not an array.
   */
  object Series: Adapter<com.norrivan.epix.now.fragment.Content.Series> {
    val RESPONSE_NAMES: List<String> = listOf("title", "underlyingId")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.Content.Series {
      var _title: String? = null
      var _underlyingId: Int? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _title = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _underlyingId = IntAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Both title and underlyingId are required. title is reported first when both are absent.
      if (_title == null) {
        missingField(reader, "title")
      }
      if (_underlyingId == null) {
        missingField(reader, "underlyingId")
      }
      return com.norrivan.epix.now.fragment.Content.Series(_title, _underlyingId)
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.Content.Series
    ) {
      writer.name("title")
      StringAdapter.toJson(writer, customScalarAdapters, value.title)
      writer.name("underlyingId")
      IntAdapter.toJson(writer, customScalarAdapters, value.underlyingId)
    }
  }

  /**
   * Holds the Channel-only field. It is the one type-specific adapter with no required field, so
   * an object without channelTitle still parses, giving null.
   */
  object OnChannel: Adapter<com.norrivan.epix.now.fragment.Content.OnChannel> {
    val RESPONSE_NAMES: List<String> = listOf("channelTitle")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.Content.OnChannel {
      var _channelTitle: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // NullableStringAdapter accepts a JSON null as well as a string, unlike the
          // StringAdapter used for required fields.
          0 -> _channelTitle = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return com.norrivan.epix.now.fragment.Content.OnChannel(_channelTitle)
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.Content.OnChannel
    ) {
      writer.name("channelTitle")
      // A null channelTitle is written out explicitly as a JSON null rather than being left out.
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.channelTitle)
    }
  }

  /**
   * Parses the Episode-specific fields of the same JSON object that Content already scanned for
   * __typename. Content calls it only after rewinding the reader.
   */
  object OnEpisode: Adapter<com.norrivan.epix.now.fragment.Content.OnEpisode> {
    /**
     * Twelve names, indexes 0 to 11, each matching one when branch below. Adding a field means
     * adding a name, a branch, a variable, and usually a missingField check, all in matching
     * positions.
     */
    val RESPONSE_NAMES: List<String> = listOf("id", "amazonContentId", "googleContentId",
        "links", "title", "shortTitle", "number", "seasonNumber", "images", "series", "underlyingId",
        "duration")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.Content.OnEpisode {
      var _id: String? = null
      var _amazonContentId: String? = null
      var _googleContentId: String? = null
      var _links: List<com.norrivan.epix.now.fragment.Content.Link1>? = null
      var _title: String? = null
      var _shortTitle: String? = null
      var _number: Int? = null
      var _seasonNumber: Int? = null
      var _images: List<com.norrivan.epix.now.fragment.Content.Image1>? = null
      var _series: com.norrivan.epix.now.fragment.Content.Series? = null
      var _underlyingId: Int? = null
      var _duration: Int? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _amazonContentId = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _googleContentId = StringAdapter.fromJson(reader, customScalarAdapters)
          // obj().list() reads a JSON array whose elements are each parsed by Link1 as an object.
          // An empty array yields an empty list, which is not null and so passes the check below.
          3 -> _links = Link1.obj().list().fromJson(reader, customScalarAdapters)
          4 -> _title = StringAdapter.fromJson(reader, customScalarAdapters)
          5 -> _shortTitle = StringAdapter.fromJson(reader, customScalarAdapters)
          6 -> _number = IntAdapter.fromJson(reader, customScalarAdapters)
          7 -> _seasonNumber = IntAdapter.fromJson(reader, customScalarAdapters)
          // Same pattern as links, with each array element handed to Image1.
          8 -> _images = Image1.obj().list().fromJson(reader, customScalarAdapters)
          // series is a single nested object parsed by the Series adapter.
          9 -> _series = Series.obj().fromJson(reader, customScalarAdapters)
          10 -> _underlyingId = IntAdapter.fromJson(reader, customScalarAdapters)
          // duration is the only nullable field here: it may be null or absent, and it has no
          // missingField check.
          11 -> _duration = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Eleven required fields are checked in declaration order, and the first absent one throws.
      // duration is deliberately outside this chain.
      if (_id == null) {
        missingField(reader, "id")
      }
      if (_amazonContentId == null) {
        missingField(reader, "amazonContentId")
      }
      if (_googleContentId == null) {
        missingField(reader, "googleContentId")
      }
      if (_links == null) {
        missingField(reader, "links")
      }
      if (_title == null) {
        missingField(reader, "title")
      }
      if (_shortTitle == null) {
        missingField(reader, "shortTitle")
      }
      if (_number == null) {
        missingField(reader, "number")
      }
      if (_seasonNumber == null) {
        missingField(reader, "seasonNumber")
      }
      if (_images == null) {
        missingField(reader, "images")
      }
      if (_series == null) {
        missingField(reader, "series")
      }
      if (_underlyingId == null) {
        missingField(reader, "underlyingId")
      }
      // Arguments go in the same order as RESPONSE_NAMES. Every value except _duration is non-null
      // here, because each failed check would have thrown.
      return com.norrivan.epix.now.fragment.Content.OnEpisode(
        _id,
            _amazonContentId,
            _googleContentId,
            _links,
            _title,
            _shortTitle,
            _number,
            _seasonNumber,
            _images,
            _series,
            _underlyingId,
            _duration
          )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.Content.OnEpisode
    ) {
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("amazonContentId")
      StringAdapter.toJson(writer, customScalarAdapters, value.amazonContentId)
      writer.name("googleContentId")
      StringAdapter.toJson(writer, customScalarAdapters, value.googleContentId)
      writer.name("links")
      // list() writes a JSON array, and obj() wraps each Link1 element in its own braces.
      Link1.obj().list().toJson(writer, customScalarAdapters, value.links)
      writer.name("title")
      StringAdapter.toJson(writer, customScalarAdapters, value.title)
      writer.name("shortTitle")
      StringAdapter.toJson(writer, customScalarAdapters, value.shortTitle)
      writer.name("number")
      IntAdapter.toJson(writer, customScalarAdapters, value.number)
      writer.name("seasonNumber")
      IntAdapter.toJson(writer, customScalarAdapters, value.seasonNumber)
      writer.name("images")
      Image1.obj().list().toJson(writer, customScalarAdapters, value.images)
      writer.name("series")
      // Series is written as one nested object, mirroring how it was read.
      Series.obj().toJson(writer, customScalarAdapters, value.series)
      writer.name("underlyingId")
      IntAdapter.toJson(writer, customScalarAdapters, value.underlyingId)
      writer.name("duration")
      // A null duration is written as JSON null, so a round trip keeps the key present.
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.duration)
    }
  }

  /**
   * Same three fields and rules as Image1. It produces Content.Image for a movie's images array,
   * while Image1 serves episodes.
   */
  object Image: Adapter<com.norrivan.epix.now.fragment.Content.Image> {
    /**
     * Index mapping as in Image1: 0 location, 1 aspectRatio, 2 type.
     */
    val RESPONSE_NAMES: List<String> = listOf("location", "aspectRatio", "type")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.Content.Image {
      var _location: String? = null
      var _aspectRatio: String? = null
      var _type: ImageTypeEnum? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _location = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _aspectRatio = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _type = ImageTypeEnum_ResponseAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      if (_location == null) {
        missingField(reader, "location")
      }
      if (_aspectRatio == null) {
        missingField(reader, "aspectRatio")
      }
      // All three fields are required. location is reported first if several are absent.
      if (_type == null) {
        missingField(reader, "type")
      }
      return com.norrivan.epix.now.fragment.Content.Image(_location, _aspectRatio, _type)
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.Content.Image
    ) {
      writer.name("location")
      StringAdapter.toJson(writer, customScalarAdapters, value.location)
      writer.name("aspectRatio")
      StringAdapter.toJson(writer, customScalarAdapters, value.aspectRatio)
      writer.name("type")
      ImageTypeEnum_ResponseAdapter.toJson(writer, customScalarAdapters, value.type)
    }
  }

  /**
   * Same shape as Link1, but it builds Content.Link for a movie's links array.
   */
  object Link: Adapter<com.norrivan.epix.now.fragment.Content.Link> {
    val RESPONSE_NAMES: List<String> = listOf("url")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.Content.Link {
      var _url: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _url = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      if (_url == null) {
        missingField(reader, "url")
      }
      return com.norrivan.epix.now.fragment.Content.Link(_url)
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.Content.Link
    ) {
      writer.name("url")
      StringAdapter.toJson(writer, customScalarAdapters, value.url)
    }
  }

  /**
   * Parses the Movie-specific fields of the current JSON object after Content has rewound the
   * reader. The keys must match the response exactly, including the movie-prefixed names movieID,
   * movieTitle and movieDuration.
   */
  object OnMovie: Adapter<com.norrivan.epix.now.fragment.Content.OnMovie> {
    /**
     * Eight names, indexes 0 to 7, matched one-to-one by the when branches below.
     */
    val RESPONSE_NAMES: List<String> = listOf("movieID", "amazonContentId",
        "googleContentId", "links", "movieTitle", "images", "underlyingId", "movieDuration")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.Content.OnMovie {
      var _movieID: String? = null
      var _amazonContentId: String? = null
      var _googleContentId: String? = null
      var _links: List<com.norrivan.epix.now.fragment.Content.Link>? = null
      var _movieTitle: String? = null
      var _images: List<com.norrivan.epix.now.fragment.Content.Image>? = null
      var _underlyingId: Int? = null
      var _movieDuration: Int? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _movieID = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _amazonContentId = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _googleContentId = StringAdapter.fromJson(reader, customScalarAdapters)
          // Reads a JSON array of link objects through Link. An empty array gives an empty list,
          // which satisfies the links check.
          3 -> _links = Link.obj().list().fromJson(reader, customScalarAdapters)
          4 -> _movieTitle = StringAdapter.fromJson(reader, customScalarAdapters)
          5 -> _images = Image.obj().list().fromJson(reader, customScalarAdapters)
          6 -> _underlyingId = IntAdapter.fromJson(reader, customScalarAdapters)
          // Unlike an episode's duration, movieDuration uses the non-null IntAdapter and is
          // checked below, so a movie without it fails to parse.
          7 -> _movieDuration = IntAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // All eight fields are required. Checks run in declaration order, so a missing movieID is
      // reported before any later gap.
      if (_movieID == null) {
        missingField(reader, "movieID")
      }
      if (_amazonContentId == null) {
        missingField(reader, "amazonContentId")
      }
      if (_googleContentId == null) {
        missingField(reader, "googleContentId")
      }
      if (_links == null) {
        missingField(reader, "links")
      }
      if (_movieTitle == null) {
        missingField(reader, "movieTitle")
      }
      if (_images == null) {
        missingField(reader, "images")
      }
      if (_underlyingId == null) {
        missingField(reader, "underlyingId")
      }
      if (_movieDuration == null) {
        missingField(reader, "movieDuration")
      }
      // Arguments follow RESPONSE_NAMES order, and none can be null at this point.
      return com.norrivan.epix.now.fragment.Content.OnMovie(
        _movieID,
            _amazonContentId,
            _googleContentId,
            _links,
            _movieTitle,
            _images,
            _underlyingId,
            _movieDuration
          )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.Content.OnMovie
    ) {
      // Keys are written in the same order they are listed for reading. No object braces are
      // opened here, because Content.toJson places these pairs directly into its own object.
      writer.name("movieID")
      StringAdapter.toJson(writer, customScalarAdapters, value.movieID)
      writer.name("amazonContentId")
      StringAdapter.toJson(writer, customScalarAdapters, value.amazonContentId)
      writer.name("googleContentId")
      StringAdapter.toJson(writer, customScalarAdapters, value.googleContentId)
      writer.name("links")
      Link.obj().list().toJson(writer, customScalarAdapters, value.links)
      writer.name("movieTitle")
      StringAdapter.toJson(writer, customScalarAdapters, value.movieTitle)
      writer.name("images")
      Image.obj().list().toJson(writer, customScalarAdapters, value.images)
      writer.name("underlyingId")
      IntAdapter.toJson(writer, customScalarAdapters, value.underlyingId)
      writer.name("movieDuration")
      IntAdapter.toJson(writer, customScalarAdapters, value.movieDuration)
    }
  }

  /**
   * Entry adapter for the fragment. It decides which type-specific parts to fill from __typename,
   * then lets each matching part re-read the same object.
   */
  object Content: Adapter<com.norrivan.epix.now.fragment.Content> {
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.Content {
      // The first pass collects only __typename. Every other name is passed over by selectName
      // until the loop ends.
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // A missing __typename throws IllegalStateException with this message, before any branch is
      // tried.
      check(__typename != null) {
        "__typename was not found"
      }

      // evaluate is true when __typename is in the possible-type set, given the condition and
      // defer state carried by customScalarAdapters. For example, "Movie" fills onMovie and leaves
      // onEpisode and onChannel null. "Channel" fills only onChannel. A typename outside all three
      // sets yields a Content whose three parts are all null.
      val onMovie: com.norrivan.epix.now.fragment.Content.OnMovie? = if(possibleTypes("Movie").evaluate(customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        // The first pass left the reader past the fields OnMovie needs. rewind returns it to the
        // start of the current object, so the branch parse begins at the first field.
        reader.rewind()
        OnMovie.fromJson(reader, customScalarAdapters)
      } else null

      // Same test for Episode. It rewinds again because the previous branch, if it ran, consumed
      // the object.
      val onEpisode: com.norrivan.epix.now.fragment.Content.OnEpisode? = if(possibleTypes("Episode").evaluate(customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        OnEpisode.fromJson(reader, customScalarAdapters)
      } else null

      // The Channel branch is checked last. It rewinds for the same reason as the two branches
      // above.
      val onChannel: com.norrivan.epix.now.fragment.Content.OnChannel? = if(possibleTypes("Channel").evaluate(customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        OnChannel.fromJson(reader, customScalarAdapters)
      } else null

      // Keeps the raw __typename alongside the parts, so a typename with no matching branch is
      // still recorded.
      return com.norrivan.epix.now.fragment.Content(
        __typename
            ,onMovie, onEpisode, onChannel)
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.Content
    ) {
      // __typename is written first and the branch fields follow as siblings in the same object. A
      // caller must already have opened that object, just as fromJson expects to be positioned
      // inside one.
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // Each non-null part adds its fields to the same object. A Content whose parts are all null
      // writes only __typename.
      if (value.onMovie != null) {
        OnMovie.toJson(writer, customScalarAdapters, value.onMovie)
      }

      if (value.onEpisode != null) {
        OnEpisode.toJson(writer, customScalarAdapters, value.onEpisode)
      }

      // onChannel is written last, matching the order in which the branches are read.
      if (value.onChannel != null) {
        OnChannel.toJson(writer, customScalarAdapters, value.onChannel)
      }

    }
  }
}
