/*
 * Converts the JSON response of MovieQuery into the MovieQuery model classes and back, with one
 * adapter object for each selected object type. Data reads the top-level "movie" object through
 * Movie, which hands each nested object, list or enum field to that type's adapter or to an Apollo
 * scalar adapter. Each fromJson gathers fields into nullable locals while selectName walks the
 * object, then rejects absent required fields before building the model. Each toJson writes the
 * same names in a fixed order. Credit reads only __typename itself and rewinds its buffered JSON
 * to fill the OnActor or OnCrew fragment.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.BooleanAdapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.IntAdapter
import com.apollographql.apollo.api.NullableDoubleAdapter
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
import com.norrivan.epix.now.MovieQuery
import com.norrivan.epix.now.type.ImageTypeEnum
import com.norrivan.epix.now.type.ImageVariantEnum
import com.norrivan.epix.now.type.adapter.ImageTypeEnum_ResponseAdapter
import com.norrivan.epix.now.type.adapter.ImageVariantEnum_ResponseAdapter

// @formatter:off
@Suppress("unused")
object MovieQuery_ResponseAdapter {
  /**
   * Data.toJson writes only the "movie" name and value with no beginObject, so the caller must
   * already have opened the enclosing JSON object; likewise fromJson expects the reader to be
   * positioned inside it.
   */
  object Data : Adapter<MovieQuery.Data> {
    /**
     * The position of each name here is the branch number in fromJson's when, so adding or
     * reordering names requires the same change to the branches.
     */
    val RESPONSE_NAMES: List<String> = listOf(
        "movie"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MovieQuery.Data {
      var _movie: MovieQuery.Movie? = null
      // Each pass reads one known field, and the else branch ends the loop once selectName yields
      // no index from RESPONSE_NAMES.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj() wraps Movie so that the nested JSON object is opened and closed around
          // Movie.fromJson.
          0 -> _movie = Movie.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // missingField returns Nothing, so this check throws when "movie" never appeared, and the
      // compiler lets _movie pass as non-null to the constructor below.
      if (_movie == null) missingField(reader, "movie")
      return MovieQuery.Data(
        movie = _movie
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MovieQuery.Data) {
      writer.name("movie")
      Movie.obj().toJson(writer, customScalarAdapters, value.movie)
    }
  }

  /**
   * Required fields use the non-null scalar adapters, while optional ones use the Nullable
   * adapters or a nullable() wrapper; the choice here must match which fields are checked after
   * the loop.
   */
  object Movie : Adapter<MovieQuery.Movie> {
    val RESPONSE_NAMES: List<String> = listOf(
        "id",
        "shortName",
        "amazonContentId",
        "title",
        "trailer",
        "promotionalMessage",
        "mpaaRating",
        "labels",
        "genres",
        "synopsis",
        "images",
        "duration",
        "releaseYear",
        "credits",
        "underlyingId",
        "widgetRef",
        "imdbData",
        "descriptiveAudio"
    )

    /**
     * Every local starts as null, so after the loop null means "not seen". For trailer,
     * promotionalMessage, mpaaRating, genres, credits and widgetRef, null is also an accepted
     * final value, which is why those fields have no missingField check below.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MovieQuery.Movie {
      var _id: String? = null
      var _shortName: String? = null
      var _amazonContentId: String? = null
      var _title: String? = null
      var _trailer: MovieQuery.Trailer? = null
      var _promotionalMessage: String? = null
      var _mpaaRating: String? = null
      var _labels: List<MovieQuery.Label>? = null
      var _genres: List<MovieQuery.Genre>? = null
      var _synopsis: String? = null
      var _images: List<MovieQuery.Image>? = null
      var _duration: Int? = null
      var _releaseYear: Int? = null
      var _credits: List<MovieQuery.Credit>? = null
      var _underlyingId: Int? = null
      var _widgetRef: MovieQuery.WidgetRef? = null
      var _imdbData: MovieQuery.ImdbData? = null
      var _descriptiveAudio: MovieQuery.DescriptiveAudio? = null
      // For example, the key "duration" matches index 11 in RESPONSE_NAMES and is read by
      // IntAdapter into _duration.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _shortName = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _amazonContentId = StringAdapter.fromJson(reader, customScalarAdapters)
          3 -> _title = StringAdapter.fromJson(reader, customScalarAdapters)
          // nullable() lets a JSON null trailer come through as null instead of being handed to
          // Trailer.obj(), which expects an object.
          4 -> _trailer = Trailer.obj().nullable().fromJson(reader, customScalarAdapters)
          5 -> _promotionalMessage = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          6 -> _mpaaRating = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // labels must be a non-null array of non-null objects; an empty array still passes the
          // later check, since only null is rejected.
          7 -> _labels = Label.obj().list().fromJson(reader, customScalarAdapters)
          // The wrapper order matters: nullable() on the outside allows a null genres array, while
          // each item inside the list stays non-null.
          8 -> _genres = Genre.obj().list().nullable().fromJson(reader, customScalarAdapters)
          9 -> _synopsis = StringAdapter.fromJson(reader, customScalarAdapters)
          10 -> _images = Image.obj().list().fromJson(reader, customScalarAdapters)
          11 -> _duration = IntAdapter.fromJson(reader, customScalarAdapters)
          12 -> _releaseYear = IntAdapter.fromJson(reader, customScalarAdapters)
          // obj(true) buffers each credit object, so Credit.fromJson can rewind and read the same
          // object again for its fragments.
          13 -> _credits = Credit.obj(true).list().nullable().fromJson(reader, customScalarAdapters)
          14 -> _underlyingId = IntAdapter.fromJson(reader, customScalarAdapters)
          15 -> _widgetRef = WidgetRef.obj().nullable().fromJson(reader, customScalarAdapters)
          16 -> _imdbData = ImdbData.obj().fromJson(reader, customScalarAdapters)
          17 -> _descriptiveAudio = DescriptiveAudio.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Each check throws through missingField when a required key never appeared. After these
      // checks the compiler treats the locals as non-null, which the constructor call below
      // depends on.
      if (_id == null) missingField(reader, "id")
      if (_shortName == null) missingField(reader, "shortName")
      if (_amazonContentId == null) missingField(reader, "amazonContentId")
      if (_title == null) missingField(reader, "title")
      if (_labels == null) missingField(reader, "labels")
      if (_synopsis == null) missingField(reader, "synopsis")
      if (_images == null) missingField(reader, "images")
      if (_duration == null) missingField(reader, "duration")
      if (_releaseYear == null) missingField(reader, "releaseYear")
      if (_underlyingId == null) missingField(reader, "underlyingId")
      if (_imdbData == null) missingField(reader, "imdbData")
      if (_descriptiveAudio == null) missingField(reader, "descriptiveAudio")
      return MovieQuery.Movie(
        id = _id,
        shortName = _shortName,
        amazonContentId = _amazonContentId,
        title = _title,
        trailer = _trailer,
        promotionalMessage = _promotionalMessage,
        mpaaRating = _mpaaRating,
        labels = _labels,
        genres = _genres,
        synopsis = _synopsis,
        images = _images,
        duration = _duration,
        releaseYear = _releaseYear,
        credits = _credits,
        underlyingId = _underlyingId,
        widgetRef = _widgetRef,
        imdbData = _imdbData,
        descriptiveAudio = _descriptiveAudio
      )
    }

    /**
     * Every field name is written, optional ones included, so a null trailer, genres, credits or
     * widgetRef goes out as JSON null through its nullable() adapter rather than being left out.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MovieQuery.Movie) {
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("shortName")
      StringAdapter.toJson(writer, customScalarAdapters, value.shortName)
      writer.name("amazonContentId")
      StringAdapter.toJson(writer, customScalarAdapters, value.amazonContentId)
      writer.name("title")
      StringAdapter.toJson(writer, customScalarAdapters, value.title)
      writer.name("trailer")
      Trailer.obj().nullable().toJson(writer, customScalarAdapters, value.trailer)
      writer.name("promotionalMessage")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.promotionalMessage)
      writer.name("mpaaRating")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.mpaaRating)
      writer.name("labels")
      Label.obj().list().toJson(writer, customScalarAdapters, value.labels)
      writer.name("genres")
      Genre.obj().list().nullable().toJson(writer, customScalarAdapters, value.genres)
      writer.name("synopsis")
      StringAdapter.toJson(writer, customScalarAdapters, value.synopsis)
      writer.name("images")
      Image.obj().list().toJson(writer, customScalarAdapters, value.images)
      writer.name("duration")
      IntAdapter.toJson(writer, customScalarAdapters, value.duration)
      writer.name("releaseYear")
      IntAdapter.toJson(writer, customScalarAdapters, value.releaseYear)
      writer.name("credits")
      Credit.obj(true).list().nullable().toJson(writer, customScalarAdapters, value.credits)
      writer.name("underlyingId")
      IntAdapter.toJson(writer, customScalarAdapters, value.underlyingId)
      writer.name("widgetRef")
      WidgetRef.obj().nullable().toJson(writer, customScalarAdapters, value.widgetRef)
      writer.name("imdbData")
      ImdbData.obj().toJson(writer, customScalarAdapters, value.imdbData)
      writer.name("descriptiveAudio")
      DescriptiveAudio.obj().toJson(writer, customScalarAdapters, value.descriptiveAudio)
    }
  }

  /**
   * The concrete kind of credit is decided by __typename, and the same JSON object is read once
   * here and again for each fragment that matches.
   */
  object Credit : Adapter<MovieQuery.Credit> {
    val RESPONSE_NAMES: List<String> = listOf(
        "__typename"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MovieQuery.Credit {
      var _typename: String? = null
      // This first pass picks up only __typename; name and role are left for the fragment adapters
      // after the rewind.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Unlike the missingField checks elsewhere, check throws IllegalStateException when the
      // object has no __typename.
      check(_typename != null) { "__typename was not found" }
      var onActor: MovieQuery.OnActor? = null
      // evaluate is true when _typename is "Actor". The false-variable and deferred-fragment
      // arguments are taken from customScalarAdapters.
      if (possibleTypes("Actor").evaluate(customScalarAdapters.falseVariables, _typename,
          customScalarAdapters.deferredFragmentIdentifiers, null)) {
        // rewind returns the reader to the start of the buffered credit object. This works only
        // because Movie reads credits through Credit.obj(true).
        reader.rewind()
        onActor = OnActor.fromJson(reader, customScalarAdapters)
      }
      // When __typename is neither Actor nor Crew, both onActor and onCrew stay null, and the
      // Credit carries only its type name.
      var onCrew: MovieQuery.OnCrew? = null
      if (possibleTypes("Crew").evaluate(customScalarAdapters.falseVariables, _typename,
          customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        onCrew = OnCrew.fromJson(reader, customScalarAdapters)
      }
      return MovieQuery.Credit(
        __typename = _typename,
        onActor = onActor,
        onCrew = onCrew
      )
    }

    /**
     * Fragment fields are written into the same JSON object straight after __typename, with no
     * nested object, matching how fromJson reads them from the rewound object.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MovieQuery.Credit) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      if (value.onActor != null) {
        OnActor.toJson(writer, customScalarAdapters, value.onActor)
      }
      if (value.onCrew != null) {
        OnCrew.toJson(writer, customScalarAdapters, value.onCrew)
      }
    }
  }

  /**
   * OnActor and OnCrew read the same two required string fields from the credit object and differ
   * only in the model type they build.
   */
  object OnActor : Adapter<MovieQuery.OnActor> {
    val RESPONSE_NAMES: List<String> = listOf(
        "name",
        "role"
    )

    /**
     * Called by Credit after the reader has been rewound to the start of the credit object.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MovieQuery.OnActor {
      var _name: String? = null
      var _role: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _name = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _role = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Both fields are required, so a credit typed Actor that lacks name or role fails here even
      // though Credit itself accepted the object.
      if (_name == null) missingField(reader, "name")
      if (_role == null) missingField(reader, "role")
      return MovieQuery.OnActor(
        name = _name,
        role = _role
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MovieQuery.OnActor) {
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("role")
      StringAdapter.toJson(writer, customScalarAdapters, value.role)
    }
  }

  object OnCrew : Adapter<MovieQuery.OnCrew> {
    val RESPONSE_NAMES: List<String> = listOf(
        "name",
        "role"
    )

    /**
     * Called by Credit after a rewind, just like OnActor, so it reads from the start of the same
     * credit object.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MovieQuery.OnCrew {
      var _name: String? = null
      var _role: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _name = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _role = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      if (_name == null) missingField(reader, "name")
      if (_role == null) missingField(reader, "role")
      return MovieQuery.OnCrew(
        name = _name,
        role = _role
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MovieQuery.OnCrew) {
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("role")
      StringAdapter.toJson(writer, customScalarAdapters, value.role)
    }
  }

  /**
   * Each genre item is a required object with a required name; the list that holds these items may
   * itself be null in Movie.
   */
  object Genre : Adapter<MovieQuery.Genre> {
    val RESPONSE_NAMES: List<String> = listOf(
        "name"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MovieQuery.Genre {
      var _name: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _name = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      if (_name == null) missingField(reader, "name")
      return MovieQuery.Genre(
        name = _name
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MovieQuery.Genre) {
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
    }
  }

  /**
   * Each label must carry text; labels without it fail the whole movie read.
   */
  object Label : Adapter<MovieQuery.Label> {
    val RESPONSE_NAMES: List<String> = listOf(
        "text"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MovieQuery.Label {
      var _text: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _text = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      if (_text == null) missingField(reader, "text")
      return MovieQuery.Label(
        text = _text
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MovieQuery.Label) {
      writer.name("text")
      StringAdapter.toJson(writer, customScalarAdapters, value.text)
    }
  }

  /**
   * The id here is read with IntAdapter, unlike the String ids of Movie and Trailer, so a string
   * value in JSON would not match this adapter.
   */
  object WidgetRef : Adapter<MovieQuery.WidgetRef> {
    val RESPONSE_NAMES: List<String> = listOf(
        "id",
        "templateName"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MovieQuery.WidgetRef {
      var _id: Int? = null
      var _templateName: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> _templateName = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      if (_id == null) missingField(reader, "id")
      if (_templateName == null) missingField(reader, "templateName")
      return MovieQuery.WidgetRef(
        id = _id,
        templateName = _templateName
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MovieQuery.WidgetRef) {
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("templateName")
      StringAdapter.toJson(writer, customScalarAdapters, value.templateName)
    }
  }

  object ImdbData : Adapter<MovieQuery.ImdbData> {
    val RESPONSE_NAMES: List<String> = listOf(
        "imdbLogo",
        "rating"
    )

    /**
     * imdbLogo is required, but rating goes through NullableDoubleAdapter and has no check. For
     * example, an object holding only imdbLogo yields rating = null.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MovieQuery.ImdbData {
      var _imdbLogo: String? = null
      var _rating: Double? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _imdbLogo = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _rating = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      if (_imdbLogo == null) missingField(reader, "imdbLogo")
      return MovieQuery.ImdbData(
        imdbLogo = _imdbLogo,
        rating = _rating
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MovieQuery.ImdbData) {
      writer.name("imdbLogo")
      StringAdapter.toJson(writer, customScalarAdapters, value.imdbLogo)
      writer.name("rating")
      NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.rating)
    }
  }

  /**
   * Both fields are required: a missing "available" flag fails the read rather than defaulting to
   * false.
   */
  object DescriptiveAudio : Adapter<MovieQuery.DescriptiveAudio> {
    val RESPONSE_NAMES: List<String> = listOf(
        "available",
        "logo"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MovieQuery.DescriptiveAudio {
      var _available: Boolean? = null
      var _logo: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _available = BooleanAdapter.fromJson(reader, customScalarAdapters)
          1 -> _logo = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      if (_available == null) missingField(reader, "available")
      if (_logo == null) missingField(reader, "logo")
      return MovieQuery.DescriptiveAudio(
        available = _available,
        logo = _logo
      )
    }

    /**
     * Field order follows RESPONSE_NAMES, so output read back through fromJson follows the same
     * branch order.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MovieQuery.DescriptiveAudio) {
      writer.name("available")
      BooleanAdapter.toJson(writer, customScalarAdapters, value.available)
      writer.name("logo")
      StringAdapter.toJson(writer, customScalarAdapters, value.logo)
    }
  }

  /**
   * Only the id is selected. A null trailer is handled by Movie's nullable() wrapper, so this
   * adapter always sees an object.
   */
  object Trailer : Adapter<MovieQuery.Trailer> {
    val RESPONSE_NAMES: List<String> = listOf(
        "id"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MovieQuery.Trailer {
      var _id: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      if (_id == null) missingField(reader, "id")
      return MovieQuery.Trailer(
        id = _id
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MovieQuery.Trailer) {
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)
    }
  }

  /**
   * type and variant go through the generated enum adapters, while aspectRatio and location stay
   * plain strings; all four fields are required.
   */
  object Image : Adapter<MovieQuery.Image> {
    val RESPONSE_NAMES: List<String> = listOf(
        "type",
        "aspectRatio",
        "variant",
        "location"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MovieQuery.Image {
      var _type: ImageTypeEnum? = null
      var _aspectRatio: String? = null
      var _variant: ImageVariantEnum? = null
      var _location: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // How an unrecognized type string is mapped is decided by ImageTypeEnum_ResponseAdapter,
          // not here.
          0 -> _type = ImageTypeEnum_ResponseAdapter.fromJson(reader, customScalarAdapters)
          1 -> _aspectRatio = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _variant = ImageVariantEnum_ResponseAdapter.fromJson(reader, customScalarAdapters)
          3 -> _location = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      if (_type == null) missingField(reader, "type")
      if (_aspectRatio == null) missingField(reader, "aspectRatio")
      if (_variant == null) missingField(reader, "variant")
      if (_location == null) missingField(reader, "location")
      return MovieQuery.Image(
        type = _type,
        aspectRatio = _aspectRatio,
        variant = _variant,
        location = _location
      )
    }

    /**
     * The enums are written back through the same enum adapters used for reading, so type and
     * variant keep the JSON form those adapters define.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MovieQuery.Image) {
      writer.name("type")
      ImageTypeEnum_ResponseAdapter.toJson(writer, customScalarAdapters, value.type)
      writer.name("aspectRatio")
      StringAdapter.toJson(writer, customScalarAdapters, value.aspectRatio)
      writer.name("variant")
      ImageVariantEnum_ResponseAdapter.toJson(writer, customScalarAdapters, value.variant)
      writer.name("location")
      StringAdapter.toJson(writer, customScalarAdapters, value.location)
    }
  }
}
