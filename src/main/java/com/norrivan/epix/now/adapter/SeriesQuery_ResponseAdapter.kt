/*
 * Converts the JSON response of SeriesQuery to and from its Kotlin model classes, with one nested
 * adapter object per selected object type. Reading starts at Data, which hands the "series" object
 * to Series, which passes each nested object or list to the matching adapter, wrapped by obj(),
 * list() and nullable() to fit the field's shape. Each fromJson collects keys into local variables
 * in a selectName loop, then calls missingField for any required field still null before building
 * the model. Credit and Extra read __typename first, then rewind the buffered object to fill their
 * inline fragments. Each toJson writes the same keys back in list order.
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
import com.norrivan.epix.now.SeriesQuery
import com.norrivan.epix.now.type.ImageTypeEnum
import com.norrivan.epix.now.type.ImageVariantEnum
import com.norrivan.epix.now.type.adapter.ImageTypeEnum_ResponseAdapter
import com.norrivan.epix.now.type.adapter.ImageVariantEnum_ResponseAdapter

/**
 * Groups the adapters; none of them holds state besides its constant RESPONSE_NAMES list.
 */
object SeriesQuery_ResponseAdapter {
  object Data : Adapter<SeriesQuery.Data> {
    /**
     * A name's position in this list is the index that selectName returns and the when below
     * matches, so adding or reordering names must keep the branches in step.
     */
    val RESPONSE_NAMES: List<String> = listOf("series")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SeriesQuery.Data {
      var series_: SeriesQuery.Series? = null
      while (true) {
        // Only index 0 is handled; any other result from selectName ends the loop through break.
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj() wraps Series so the JSON object is opened and closed around the keys Series
          // reads.
          0 -> series_ = Series.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // missingField throws, so a response without a matched "series" key fails here rather than
      // yielding a Data with no series.
      if (series_ == null) missingField(reader, "series")

      return SeriesQuery.Data(
        series = series_
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SeriesQuery.Data
    ) {
      writer.name("series")
      // obj() again brackets the keys Series writes inside their own JSON object under "series".
      Series.obj().toJson(writer, customScalarAdapters, value.series)
    }
  }

  object Series : Adapter<SeriesQuery.Series> {
    /**
     * Eighteen names, indices 0 to 17, matched one to one by the when in fromJson; for example
     * "trailer" is index 7 and "extras" is 17.
     */
    val RESPONSE_NAMES: List<String> = listOf("id", "shortName", "amazonContentId", "title",
        "promotionalMessage", "mpaaRating", "seasonsEpisodesTitle", "trailer", "labels",
        "shortDescription", "genres", "images", "airDates", "credits", "widgetRef", "imdbData",
        "descriptiveAudio", "extras")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SeriesQuery.Series {
      // Every field starts as null so the checks after the loop can tell which keys never arrived;
      // for the nullable fields, an absent key and a JSON null both end up as null and can't be
      // told apart.
      var id: String? = null
      var shortName: String? = null
      var amazonContentId: String? = null
      var title: String? = null
      var promotionalMessage: String? = null
      var mpaaRating: String? = null
      var seasonsEpisodesTitle: String? = null
      var trailer: SeriesQuery.Trailer? = null
      var labels: List<SeriesQuery.Label>? = null
      var shortDescription: String? = null
      var genres: List<SeriesQuery.Genre>? = null
      var images: List<SeriesQuery.Image>? = null
      var airDates: SeriesQuery.AirDates? = null
      var credits: List<SeriesQuery.Credit>? = null
      var widgetRef: SeriesQuery.WidgetRef? = null
      var imdbData: SeriesQuery.ImdbData? = null
      var descriptiveAudio: SeriesQuery.DescriptiveAudio? = null
      var extras: List<SeriesQuery.Extra>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
          // NullableStringAdapter accepts JSON null here, while the StringAdapter fields beside it
          // are the ones later checked as required.
          1 -> shortName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> amazonContentId = StringAdapter.fromJson(reader, customScalarAdapters)
          3 -> title = StringAdapter.fromJson(reader, customScalarAdapters)
          4 -> promotionalMessage = NullableStringAdapter.fromJson(reader,
              customScalarAdapters)
          5 -> mpaaRating = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          6 -> seasonsEpisodesTitle = NullableStringAdapter.fromJson(reader,
              customScalarAdapters)
          // nullable() turns a JSON null into a null trailer and hands anything else to Trailer
          // inside an object wrapper.
          7 -> trailer = Trailer.obj().nullable().fromJson(reader, customScalarAdapters)
          // list() reads a JSON array, with each element read by Label; an empty array gives an
          // empty list, which is not null and so passes the required check below.
          8 -> labels = Label.obj().list().fromJson(reader, customScalarAdapters)
          9 -> shortDescription = NullableStringAdapter.fromJson(reader,
              customScalarAdapters)
          10 -> genres = Genre.obj().list().fromJson(reader, customScalarAdapters)
          11 -> images = Image.obj().list().fromJson(reader, customScalarAdapters)
          12 -> airDates = AirDates.obj().fromJson(reader, customScalarAdapters)
          // obj(true) buffers each credit object so that Credit.fromJson can rewind it; nullable()
          // sits outside list(), so the whole list may be null but its elements may not.
          13 -> credits = Credit.obj(true).list().nullable().fromJson(reader, customScalarAdapters)
          14 -> widgetRef = WidgetRef.obj().nullable().fromJson(reader, customScalarAdapters)
          // imdbData is a required object even though its rating inside may be null.
          15 -> imdbData = ImdbData.obj().fromJson(reader, customScalarAdapters)
          16 -> descriptiveAudio = DescriptiveAudio.obj().fromJson(reader, customScalarAdapters)
          17 -> extras = Extra.obj(true).list().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Nine fields are required: id, amazonContentId, title, labels, genres, images, airDates,
      // imdbData and descriptiveAudio. The checks run in this order, so if both title and images
      // are absent, the error names title.
      if (id == null) missingField(reader, "id")

      if (amazonContentId == null) missingField(reader, "amazonContentId")

      if (title == null) missingField(reader, "title")

      if (labels == null) missingField(reader, "labels")

      if (genres == null) missingField(reader, "genres")

      if (images == null) missingField(reader, "images")

      if (airDates == null) missingField(reader, "airDates")

      if (imdbData == null) missingField(reader, "imdbData")

      if (descriptiveAudio == null) missingField(reader, "descriptiveAudio")

      return SeriesQuery.Series(
        id = id,
        shortName = shortName,
        amazonContentId = amazonContentId,
        title = title,
        promotionalMessage = promotionalMessage,
        mpaaRating = mpaaRating,
        seasonsEpisodesTitle = seasonsEpisodesTitle,
        trailer = trailer,
        labels = labels,
        shortDescription = shortDescription,
        genres = genres,
        images = images,
        airDates = airDates,
        credits = credits,
        widgetRef = widgetRef,
        imdbData = imdbData,
        descriptiveAudio = descriptiveAudio,
        extras = extras
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SeriesQuery.Series
    ) {
      // Writes every key in RESPONSE_NAMES order, nullable ones included; the nullable adapters
      // emit JSON null for a null value instead of leaving out the key.
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("shortName")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.shortName)
      writer.name("amazonContentId")
      StringAdapter.toJson(writer, customScalarAdapters, value.amazonContentId)
      writer.name("title")
      StringAdapter.toJson(writer, customScalarAdapters, value.title)
      writer.name("promotionalMessage")
      NullableStringAdapter.toJson(writer, customScalarAdapters,
          value.promotionalMessage)
      writer.name("mpaaRating")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.mpaaRating)
      writer.name("seasonsEpisodesTitle")
      NullableStringAdapter.toJson(writer, customScalarAdapters,
          value.seasonsEpisodesTitle)
      writer.name("trailer")
      // The same wrapper chains as in fromJson, so a written Series has the shape this adapter
      // reads back.
      Trailer.obj().nullable().toJson(writer, customScalarAdapters, value.trailer)
      writer.name("labels")
      Label.obj().list().toJson(writer, customScalarAdapters, value.labels)
      writer.name("shortDescription")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.shortDescription)
      writer.name("genres")
      Genre.obj().list().toJson(writer, customScalarAdapters, value.genres)
      writer.name("images")
      Image.obj().list().toJson(writer, customScalarAdapters, value.images)
      writer.name("airDates")
      AirDates.obj().toJson(writer, customScalarAdapters, value.airDates)
      writer.name("credits")
      // Keeps obj(true) as in reading, so the credits list is written through the same buffered
      // wrapper.
      Credit.obj(true).list().nullable().toJson(writer, customScalarAdapters, value.credits)
      writer.name("widgetRef")
      WidgetRef.obj().nullable().toJson(writer, customScalarAdapters, value.widgetRef)
      writer.name("imdbData")
      ImdbData.obj().toJson(writer, customScalarAdapters, value.imdbData)
      writer.name("descriptiveAudio")
      DescriptiveAudio.obj().toJson(writer, customScalarAdapters, value.descriptiveAudio)
      writer.name("extras")
      Extra.obj(true).list().nullable().toJson(writer, customScalarAdapters, value.extras)
    }
  }

  /**
   * Reads and writes the trailer object, whose single "id" string is required.
   */
  object Trailer : Adapter<SeriesQuery.Trailer> {
    val RESPONSE_NAMES: List<String> = listOf("id")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SeriesQuery.Trailer {
      var id: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Only reached when the trailer object itself was present; a JSON null trailer never calls
      // this adapter, because nullable() stops it first.
      if (id == null) missingField(reader, "id")

      return SeriesQuery.Trailer(
        id = id
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SeriesQuery.Trailer
    ) {
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)
    }
  }

  /**
   * Maps one element of the "labels" array; its "text" is required.
   */
  object Label : Adapter<SeriesQuery.Label> {
    val RESPONSE_NAMES: List<String> = listOf("text")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SeriesQuery.Label {
      var text: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> text = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      if (text == null) missingField(reader, "text")

      return SeriesQuery.Label(
        text = text
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SeriesQuery.Label
    ) {
      writer.name("text")
      StringAdapter.toJson(writer, customScalarAdapters, value.text)
    }
  }

  /**
   * Maps one element of the "genres" array; its "name" is required.
   */
  object Genre : Adapter<SeriesQuery.Genre> {
    val RESPONSE_NAMES: List<String> = listOf("name")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SeriesQuery.Genre {
      var name: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      if (name == null) missingField(reader, "name")

      return SeriesQuery.Genre(
        name = name
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SeriesQuery.Genre
    ) {
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
    }
  }

  /**
   * Maps one element of the series "images" array; unlike Image1, it also carries a variant.
   */
  object Image : Adapter<SeriesQuery.Image> {
    val RESPONSE_NAMES: List<String> = listOf("type", "aspectRatio", "variant", "location")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SeriesQuery.Image {
      var type: ImageTypeEnum? = null
      var aspectRatio: String? = null
      var variant: ImageVariantEnum? = null
      var location: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // The enum response adapter converts the JSON value to ImageTypeEnum; Image1 reuses it
          // for the same field.
          0 -> type = ImageTypeEnum_ResponseAdapter.fromJson(reader, customScalarAdapters)
          1 -> aspectRatio = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> variant = ImageVariantEnum_ResponseAdapter.fromJson(reader, customScalarAdapters)
          3 -> location = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // All four image fields are required, so an image lacking any one of them fails the whole
      // response.
      if (type == null) missingField(reader, "type")

      if (aspectRatio == null) missingField(reader, "aspectRatio")

      if (variant == null) missingField(reader, "variant")

      if (location == null) missingField(reader, "location")

      return SeriesQuery.Image(
        type = type,
        aspectRatio = aspectRatio,
        variant = variant,
        location = location
      )
    }

    /**
     * Writes type, aspectRatio, variant and location in the same order as RESPONSE_NAMES,
     * converting both enums back through their own adapters.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SeriesQuery.Image
    ) {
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

  /**
   * Maps the "airDates" object, whose only field may be null.
   */
  object AirDates : Adapter<SeriesQuery.AirDates> {
    val RESPONSE_NAMES: List<String> = listOf("displayValue")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SeriesQuery.AirDates {
      var displayValue: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> displayValue = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // No missingField check here, so an empty object {} still yields AirDates with displayValue
      // null.
      return SeriesQuery.AirDates(
        displayValue = displayValue
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SeriesQuery.AirDates
    ) {
      writer.name("displayValue")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.displayValue)
    }
  }

  /**
   * Maps one credit, whose concrete type is known only from its __typename; the Actor or Crew
   * fields are filled by the fragment adapters below.
   */
  object Credit : Adapter<SeriesQuery.Credit> {
    /**
     * The first pass looks only for __typename; name and role are read later by OnActor or OnCrew
     * after the rewind.
     */
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SeriesQuery.Credit {
      var __typename: String? = null
      var onActor: SeriesQuery.OnActor? = null
      var onCrew: SeriesQuery.OnCrew? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // check throws an IllegalStateException carrying this message, unlike the missingField calls
      // used for ordinary fields.
      check(__typename != null) { "__typename was not found" }

      // evaluate decides from __typename, the false variables and the deferred fragment
      // identifiers whether the Actor fragment applies. With __typename "Actor", onActor is filled
      // and onCrew stays null; a type matching neither leaves both null, but the Credit is still
      // returned.
      if (possibleTypes("Actor").evaluate(customScalarAdapters.falseVariables, __typename,
          customScalarAdapters.deferredFragmentIdentifiers, null)) {
        // Moves the reader back to the start of this credit object so OnActor can select its own
        // keys; this relies on the object having been buffered by obj(true) in Series.
        reader.rewind()
        onActor = OnActor.fromJson(reader, customScalarAdapters)
      }
      // A separate if rather than an else, so each fragment is tested on its own and gets its own
      // rewind before it is read.
      if (possibleTypes("Crew").evaluate(customScalarAdapters.falseVariables, __typename,
          customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        onCrew = OnCrew.fromJson(reader, customScalarAdapters)
      }
      return SeriesQuery.Credit(
        __typename = __typename,
        onActor = onActor,
        onCrew = onCrew
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SeriesQuery.Credit
    ) {
      // Writes __typename and then the fields of any present fragment into the same JSON object,
      // giving the flat shape that fromJson reads; a null fragment writes nothing.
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
   * Reads the Actor fragment's keys from the rewound credit object; both name and role are
   * required strings.
   */
  object OnActor : Adapter<SeriesQuery.OnActor> {
    val RESPONSE_NAMES: List<String> = listOf("name", "role")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SeriesQuery.OnActor {
      var name: String? = null
      var role: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> role = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Only runs once evaluate has matched "Actor", so a missing name or role fails only actor
      // credits.
      if (name == null) missingField(reader, "name")

      if (role == null) missingField(reader, "role")

      return SeriesQuery.OnActor(
        name = name,
        role = role
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SeriesQuery.OnActor
    ) {
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("role")
      StringAdapter.toJson(writer, customScalarAdapters, value.role)
    }
  }

  /**
   * Uses the same keys as OnActor but builds the separate OnCrew model, chosen when __typename
   * matches "Crew".
   */
  object OnCrew : Adapter<SeriesQuery.OnCrew> {
    val RESPONSE_NAMES: List<String> = listOf("name", "role")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SeriesQuery.OnCrew {
      var name: String? = null
      var role: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> role = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      if (name == null) missingField(reader, "name")

      if (role == null) missingField(reader, "role")

      return SeriesQuery.OnCrew(
        name = name,
        role = role
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SeriesQuery.OnCrew
    ) {
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("role")
      StringAdapter.toJson(writer, customScalarAdapters, value.role)
    }
  }

  /**
   * Maps the optional "widgetRef" object; when the object is present, both its fields are
   * required.
   */
  object WidgetRef : Adapter<SeriesQuery.WidgetRef> {
    val RESPONSE_NAMES: List<String> = listOf("id", "templateName")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SeriesQuery.WidgetRef {
      var id: Int? = null
      var templateName: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // IntAdapter reads the id as an Int rather than a string, unlike the other ids in this
          // response.
          0 -> id = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> templateName = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      if (id == null) missingField(reader, "id")

      if (templateName == null) missingField(reader, "templateName")

      return SeriesQuery.WidgetRef(
        id = id,
        templateName = templateName
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SeriesQuery.WidgetRef
    ) {
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("templateName")
      StringAdapter.toJson(writer, customScalarAdapters, value.templateName)
    }
  }

  /**
   * Maps the required "imdbData" object, whose logo is required but whose rating may be null.
   */
  object ImdbData : Adapter<SeriesQuery.ImdbData> {
    val RESPONSE_NAMES: List<String> = listOf("imdbLogo", "rating")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SeriesQuery.ImdbData {
      var imdbLogo: String? = null
      var rating: Double? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> imdbLogo = StringAdapter.fromJson(reader, customScalarAdapters)
          // NullableDoubleAdapter reads the rating as a Double, so "rating": 7.5 becomes 7.5 and
          // "rating": null leaves rating null.
          1 -> rating = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      if (imdbLogo == null) missingField(reader, "imdbLogo")

      return SeriesQuery.ImdbData(
        imdbLogo = imdbLogo,
        rating = rating
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SeriesQuery.ImdbData
    ) {
      writer.name("imdbLogo")
      StringAdapter.toJson(writer, customScalarAdapters, value.imdbLogo)
      writer.name("rating")
      NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.rating)
    }
  }

  /**
   * Maps the required "descriptiveAudio" object; both of its fields are required.
   */
  object DescriptiveAudio : Adapter<SeriesQuery.DescriptiveAudio> {
    val RESPONSE_NAMES: List<String> = listOf("available", "logo")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SeriesQuery.DescriptiveAudio {
      var available: Boolean? = null
      var logo: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> available = BooleanAdapter.fromJson(reader, customScalarAdapters)
          1 -> logo = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // A JSON false is a value, not null, so available = false passes this check; only a missing
      // key fails it.
      if (available == null) missingField(reader, "available")

      if (logo == null) missingField(reader, "logo")

      return SeriesQuery.DescriptiveAudio(
        available = available,
        logo = logo
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SeriesQuery.DescriptiveAudio
    ) {
      writer.name("available")
      BooleanAdapter.toJson(writer, customScalarAdapters, value.available)
      writer.name("logo")
      StringAdapter.toJson(writer, customScalarAdapters, value.logo)
    }
  }

  /**
   * Maps one element of the optional "extras" list with the same typename-then-rewind pattern as
   * Credit, but with a single fragment.
   */
  object Extra : Adapter<SeriesQuery.Extra> {
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SeriesQuery.Extra {
      var __typename: String? = null
      var onVideo: SeriesQuery.OnVideo? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // An extra without __typename fails here with an IllegalStateException before any fragment
      // is tried.
      check(__typename != null) { "__typename was not found" }

      // With __typename "Video", the object is read again as OnVideo; any other type gives an
      // Extra whose onVideo is null.
      if (possibleTypes("Video").evaluate(customScalarAdapters.falseVariables, __typename,
          customScalarAdapters.deferredFragmentIdentifiers, null)) {
        // Relies on the buffering from Extra.obj(true) in Series, as the rewind in Credit does.
        reader.rewind()
        onVideo = OnVideo.fromJson(reader, customScalarAdapters)
      }
      return SeriesQuery.Extra(
        __typename = __typename,
        onVideo = onVideo
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SeriesQuery.Extra
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // A null onVideo writes only __typename, matching an extra whose type was not Video.
      if (value.onVideo != null) {
        OnVideo.toJson(writer, customScalarAdapters, value.onVideo)
      }
    }
  }

  /**
   * Reads the Video fragment from the rewound extra object; duration1 is the only one of its four
   * fields that may be null.
   */
  object OnVideo : Adapter<SeriesQuery.OnVideo> {
    val RESPONSE_NAMES: List<String> = listOf("id", "title", "duration1", "images")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SeriesQuery.OnVideo {
      var id: String? = null
      var title: String? = null
      var duration1: String? = null
      var images: List<SeriesQuery.Image1>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> title = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> duration1 = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // The video's images use Image1, which has no variant; the list and each element are
          // required.
          3 -> images = Image1.obj().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      if (id == null) missingField(reader, "id")

      if (title == null) missingField(reader, "title")

      // An empty images array passes this check; only a missing key or a null list fails.
      if (images == null) missingField(reader, "images")

      return SeriesQuery.OnVideo(
        id = id,
        title = title,
        duration1 = duration1,
        images = images
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SeriesQuery.OnVideo
    ) {
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("title")
      StringAdapter.toJson(writer, customScalarAdapters, value.title)
      writer.name("duration1")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.duration1)
      writer.name("images")
      Image1.obj().list().toJson(writer, customScalarAdapters, value.images)
    }
  }

  /**
   * Maps one image of a video extra, with type, aspectRatio and location all required and no
   * variant, unlike Image.
   */
  object Image1 : Adapter<SeriesQuery.Image1> {
    val RESPONSE_NAMES: List<String> = listOf("type", "aspectRatio", "location")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SeriesQuery.Image1 {
      var type: ImageTypeEnum? = null
      var aspectRatio: String? = null
      var location: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> type = ImageTypeEnum_ResponseAdapter.fromJson(reader, customScalarAdapters)
          1 -> aspectRatio = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> location = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      if (type == null) missingField(reader, "type")

      if (aspectRatio == null) missingField(reader, "aspectRatio")

      if (location == null) missingField(reader, "location")

      return SeriesQuery.Image1(
        type = type,
        aspectRatio = aspectRatio,
        location = location
      )
    }

    /**
     * Writes the three keys in RESPONSE_NAMES order, with the enum converted back through
     * ImageTypeEnum_ResponseAdapter.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SeriesQuery.Image1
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
