/*
 * Converts the JSON of a live TV item to and from LiveTvContent values, picking an episode shape
 * or a movie shape by the item's __typename. The top adapter reads only __typename. For each type
 * condition that matches, it rewinds the reader and hands the same object to OnEpisode or OnMovie,
 * which call Rating, Series, Image and Image1 for nested objects and arrays. Each fromJson follows
 * one pattern: it collects listed keys in any order into nullable locals, then rejects the object
 * if a required key never arrived. Serialising walks the same tree the other way, writing keys in
 * list order.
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

/**
 * Groups the adapters; the nested objects keep no mutable state, so one instance of each serves
 * every call.
 */
object LiveTvContentImpl_ResponseAdapter {
  object LiveTvContent : Adapter<com.norrivan.epix.now.fragment.LiveTvContent> {
    /**
     * Only __typename is listed, so this pass yields just the discriminator; the typed fields are
     * read after the rewind below.
     */
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.LiveTvContent {
      var __typename: String? = null
      // Loops until selectName returns an index outside the list; a repeated key overwrites the
      // value read earlier.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Without a typename no type condition can be evaluated, so the parse stops here with an
      // exception rather than through missingField.
      if (__typename == null) {
        throw IllegalStateException("""__typename was not found""")
      }
      // Each matching type condition re-reads the same object from the start
      var onEpisode: com.norrivan.epix.now.fragment.LiveTvContent.OnEpisode? = null
      // True only when __typename is among the listed possible types, here just Episode; for
      // example "Movie" skips this block and leaves onEpisode null.
      if (possibleTypes("Episode").evaluate(customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        // After the first loop the reader sits at the end of the object; without this rewind
        // OnEpisode would see no keys and fail on the missing title.
        reader.rewind()
        onEpisode = OnEpisode.fromJson(reader, customScalarAdapters)
      }
      var onMovie: com.norrivan.epix.now.fragment.LiveTvContent.OnMovie? = null
      // Checked on its own, not as an else of the Episode block; for any typename matching
      // neither, both branches stay null and only __typename is kept.
      if (possibleTypes("Movie").evaluate(customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        onMovie = OnMovie.fromJson(reader, customScalarAdapters)
      }
      return com.norrivan.epix.now.fragment.LiveTvContent(
        __typename = __typename,
        onEpisode = onEpisode,
        onMovie = onMovie
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.LiveTvContent
    ) {
      // Writes into an object opened by the caller; the branch adapters below add their keys to
      // that same object, so the output stays flat like the response.
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // A null branch writes nothing, so a movie serialises as __typename plus the movie keys
      // only.
      value.onEpisode?.let {
        OnEpisode.toJson(writer, customScalarAdapters, it)
      }
      value.onMovie?.let {
        OnMovie.toJson(writer, customScalarAdapters, it)
      }
    }
  }

  object OnEpisode : Adapter<com.norrivan.epix.now.fragment.LiveTvContent.OnEpisode> {
    /**
     * The index selectName returns picks the branch in the when below, so reordering this list
     * means renumbering those branches.
     */
    val RESPONSE_NAMES: List<String> = listOf("title", "images", "rating", "episodeDuration",
        "releaseYear", "series")

    /**
     * Only episodeDuration may be absent or null; title, images, rating, releaseYear and series
     * are required.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.LiveTvContent.OnEpisode {
      var title: String? = null
      var images: List<com.norrivan.epix.now.fragment.LiveTvContent.Image>? = null
      var rating: com.norrivan.epix.now.fragment.LiveTvContent.Rating? = null
      var episodeDuration: Int? = null
      var releaseYear: Int? = null
      var series: com.norrivan.epix.now.fragment.LiveTvContent.Series? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> title = StringAdapter.fromJson(reader, customScalarAdapters)
          // A JSON array of objects, each parsed by Image; obj() supplies the object framing that
          // Image itself does not read.
          1 -> images = Image.obj().list().fromJson(reader, customScalarAdapters)
          2 -> rating = Rating.obj().fromJson(reader, customScalarAdapters)
          // The nullable adapter accepts a JSON null, and episodeDuration is left out of the
          // required checks below.
          3 -> episodeDuration = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          4 -> releaseYear = IntAdapter.fromJson(reader, customScalarAdapters)
          5 -> series = Series.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // missingField never returns, so after these checks the locals are used as non-null; the
      // checks run in order, so if title and images are both absent the error names title.
      if (title == null) {
        missingField(reader, "title")
      }
      if (images == null) {
        missingField(reader, "images")
      }
      if (rating == null) {
        missingField(reader, "rating")
      }
      if (releaseYear == null) {
        missingField(reader, "releaseYear")
      }
      if (series == null) {
        missingField(reader, "series")
      }
      return com.norrivan.epix.now.fragment.LiveTvContent.OnEpisode(
        title = title,
        images = images,
        rating = rating,
        episodeDuration = episodeDuration,
        releaseYear = releaseYear,
        series = series
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.LiveTvContent.OnEpisode
    ) {
      // Keys go out in RESPONSE_NAMES order, and episodeDuration is written even when it is null.
      writer.name("title")
      StringAdapter.toJson(writer, customScalarAdapters, value.title)
      writer.name("images")
      Image.obj().list().toJson(writer, customScalarAdapters, value.images)
      writer.name("rating")
      Rating.obj().toJson(writer, customScalarAdapters, value.rating)
      writer.name("episodeDuration")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.episodeDuration)
      writer.name("releaseYear")
      IntAdapter.toJson(writer, customScalarAdapters, value.releaseYear)
      writer.name("series")
      Series.obj().toJson(writer, customScalarAdapters, value.series)
    }
  }

  /**
   * Reads the nested rating object, whose single string value is required.
   */
  object Rating : Adapter<com.norrivan.epix.now.fragment.LiveTvContent.Rating> {
    val RESPONSE_NAMES: List<String> = listOf("value")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.LiveTvContent.Rating {
      var value: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> value = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      if (value == null) {
        missingField(reader, "value")
      }
      return com.norrivan.epix.now.fragment.LiveTvContent.Rating(
        value = value
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.LiveTvContent.Rating
    ) {
      writer.name("value")
      StringAdapter.toJson(writer, customScalarAdapters, value.value)
    }
  }

  /**
   * Reads the nested series object; underlyingId must be present and is read as an Int.
   */
  object Series : Adapter<com.norrivan.epix.now.fragment.LiveTvContent.Series> {
    val RESPONSE_NAMES: List<String> = listOf("underlyingId")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.LiveTvContent.Series {
      var underlyingId: Int? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> underlyingId = IntAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      if (underlyingId == null) {
        missingField(reader, "underlyingId")
      }
      return com.norrivan.epix.now.fragment.LiveTvContent.Series(
        underlyingId = underlyingId
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.LiveTvContent.Series
    ) {
      writer.name("underlyingId")
      IntAdapter.toJson(writer, customScalarAdapters, value.underlyingId)
    }
  }

  /**
   * Reads one element of an episode's images array; Image1 below has the same shape but serves the
   * movie branch.
   */
  object Image : Adapter<com.norrivan.epix.now.fragment.LiveTvContent.Image> {
    val RESPONSE_NAMES: List<String> = listOf("location")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.LiveTvContent.Image {
      var location: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> location = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      if (location == null) {
        missingField(reader, "location")
      }
      return com.norrivan.epix.now.fragment.LiveTvContent.Image(
        location = location
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.LiveTvContent.Image
    ) {
      writer.name("location")
      StringAdapter.toJson(writer, customScalarAdapters, value.location)
    }
  }

  object OnMovie : Adapter<com.norrivan.epix.now.fragment.LiveTvContent.OnMovie> {
    /**
     * Unlike OnEpisode, the movie branch carries underlyingId directly and a nullable mpaaRating
     * string instead of a rating object.
     */
    val RESPONSE_NAMES: List<String> = listOf("underlyingId", "title", "images",
        "mpaaRating", "duration", "releaseYear")

    /**
     * Requires underlyingId, title, images, duration and releaseYear; mpaaRating stays null when
     * absent. For example, an object with only title and images fails on underlyingId, the first
     * check.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.LiveTvContent.OnMovie {
      var underlyingId: Int? = null
      var title: String? = null
      var images: List<com.norrivan.epix.now.fragment.LiveTvContent.Image1>? = null
      var mpaaRating: String? = null
      var duration: Int? = null
      var releaseYear: Int? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> underlyingId = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> title = StringAdapter.fromJson(reader, customScalarAdapters)
          // Movie images use Image1, a type separate from the episode's Image, even though both
          // read only location.
          2 -> images = Image1.obj().list().fromJson(reader, customScalarAdapters)
          3 -> mpaaRating = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          4 -> duration = IntAdapter.fromJson(reader, customScalarAdapters)
          5 -> releaseYear = IntAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      if (underlyingId == null) {
        missingField(reader, "underlyingId")
      }
      if (title == null) {
        missingField(reader, "title")
      }
      if (images == null) {
        missingField(reader, "images")
      }
      if (duration == null) {
        missingField(reader, "duration")
      }
      if (releaseYear == null) {
        missingField(reader, "releaseYear")
      }
      return com.norrivan.epix.now.fragment.LiveTvContent.OnMovie(
        underlyingId = underlyingId,
        title = title,
        images = images,
        mpaaRating = mpaaRating,
        duration = duration,
        releaseYear = releaseYear
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.LiveTvContent.OnMovie
    ) {
      writer.name("underlyingId")
      IntAdapter.toJson(writer, customScalarAdapters, value.underlyingId)
      writer.name("title")
      StringAdapter.toJson(writer, customScalarAdapters, value.title)
      writer.name("images")
      Image1.obj().list().toJson(writer, customScalarAdapters, value.images)
      writer.name("mpaaRating")
      // A missing mpaaRating is written as JSON null, so the key is present in every output.
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.mpaaRating)
      writer.name("duration")
      IntAdapter.toJson(writer, customScalarAdapters, value.duration)
      writer.name("releaseYear")
      IntAdapter.toJson(writer, customScalarAdapters, value.releaseYear)
    }
  }

  /**
   * Parses the same location-only object as Image but builds LiveTvContent.Image1.
   */
  object Image1 : Adapter<com.norrivan.epix.now.fragment.LiveTvContent.Image1> {
    val RESPONSE_NAMES: List<String> = listOf("location")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.LiveTvContent.Image1 {
      var location: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> location = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      if (location == null) {
        missingField(reader, "location")
      }
      return com.norrivan.epix.now.fragment.LiveTvContent.Image1(
        location = location
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.LiveTvContent.Image1
    ) {
      writer.name("location")
      StringAdapter.toJson(writer, customScalarAdapters, value.location)
    }
  }
}
