/*
 * Converts the download-content fragment between its JSON response form and the DownloadContent
 * model, in both directions. The DownloadContent adapter reads its own scalar fields itself. It
 * hands the nested skipOpening and sources objects to the SkipOpening and Sources adapters, and
 * Sources passes widevine on to the Widevine adapter. After its own fields, DownloadContent
 * rewinds the reader so the typed flow action fragment adapter can read the same JSON object a
 * second time. Each fromJson holds values in nullable locals while selectName yields indices, then
 * builds the model and calls missingField for any required field that never arrived.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.AnyAdapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.IntAdapter
import com.apollographql.apollo.api.NullableStringAdapter
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.obj

public object DownloadContentImpl_ResponseAdapter {
  /**
   * Reads and writes the fields of one JSON object without opening or closing it, because toJson
   * never calls beginObject; nested objects get that wrapping from obj(), so the caller of this
   * adapter must supply the enclosing object.
   */
  public object DownloadContent : Adapter<com.norrivan.epix.now.fragment.DownloadContent> {
    /**
     * A name's position in this list is the index that selectName returns and the when branches
     * match on, so reordering entries without renumbering the branches would store values in the
     * wrong variables.
     */
    public val RESPONSE_NAMES: List<String> = listOf(
      "__typename",
      "continuationContext",
      "playheadPosition",
      "licenseEndDate",
      "playbackDuration",
      "heartbeatToken",
      "skipOpening",
      "sources"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.DownloadContent {
      var __typename: String? = null
      var continuationContext: String? = null
      var playheadPosition: Int? = null
      var licenseEndDate: Any? = null
      var playbackDuration: Int? = null
      var heartbeatToken: String? = null
      var skipOpening: com.norrivan.epix.now.fragment.DownloadContent.SkipOpening? = null
      var sources: com.norrivan.epix.now.fragment.DownloadContent.Sources? = null
      // Loops until selectName gives an index outside 0..7, which the else branch treats as the
      // end of the known fields; a repeated field overwrites the value read earlier.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> continuationContext = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> playheadPosition = IntAdapter.fromJson(reader, customScalarAdapters)
          // AnyAdapter keeps the date as an untyped JSON value rather than parsing it, so the
          // model holds whatever form the server sent.
          3 -> licenseEndDate = AnyAdapter.fromJson(reader, customScalarAdapters)
          4 -> playbackDuration = IntAdapter.fromJson(reader, customScalarAdapters)
          // heartbeatToken is nullable and is not checked after the loop, so a JSON null and an
          // absent key both leave it null.
          5 -> heartbeatToken = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // nullable() lets a JSON null through as null before obj() opens a nested object; when
          // the object is present, SkipOpening still requires all four of its fields.
          6 -> skipOpening = SkipOpening.obj().nullable().fromJson(reader, customScalarAdapters)
          // Unlike skipOpening, sources has no nullable() wrapper and is checked with missingField
          // below.
          7 -> sources = Sources.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // The typed flow action fragment is read from the same object, so start over
      reader.rewind()
      // Must come after rewind, because the loop above has consumed this object's fields and the
      // fragment adapter reads its own fields from the start.
      val typedFlowAction = TypedFlowActionImpl_ResponseAdapter.TypedFlowAction.fromJson(reader, customScalarAdapters)

      // Required fields that never arrived go to missingField, which returns Nothing and so ends
      // the parse; for example, an object with sources but no continuationContext stops at that
      // argument instead of returning a model.
      return com.norrivan.epix.now.fragment.DownloadContent(
        __typename = __typename ?: missingField(reader, "__typename"),
        continuationContext = continuationContext ?: missingField(reader, "continuationContext"),
        playheadPosition = playheadPosition ?: missingField(reader, "playheadPosition"),
        licenseEndDate = licenseEndDate ?: missingField(reader, "licenseEndDate"),
        playbackDuration = playbackDuration ?: missingField(reader, "playbackDuration"),
        heartbeatToken = heartbeatToken,
        skipOpening = skipOpening,
        sources = sources ?: missingField(reader, "sources"),
        typedFlowAction = typedFlowAction
      )
    }

    /**
     * Writes the fields in RESPONSE_NAMES order and always emits heartbeatToken and skipOpening,
     * writing null when they have no value.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.DownloadContent) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

      writer.name("continuationContext")
      StringAdapter.toJson(writer, customScalarAdapters, value.continuationContext)

      writer.name("playheadPosition")
      IntAdapter.toJson(writer, customScalarAdapters, value.playheadPosition)

      writer.name("licenseEndDate")
      AnyAdapter.toJson(writer, customScalarAdapters, value.licenseEndDate)

      writer.name("playbackDuration")
      IntAdapter.toJson(writer, customScalarAdapters, value.playbackDuration)

      writer.name("heartbeatToken")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.heartbeatToken)

      writer.name("skipOpening")
      SkipOpening.obj().nullable().toJson(writer, customScalarAdapters, value.skipOpening)

      writer.name("sources")
      Sources.obj().toJson(writer, customScalarAdapters, value.sources)

      // No name is written first because the typed flow action adapter adds its own fields to the
      // same open object, mirroring how fromJson read them from that object.
      TypedFlowActionImpl_ResponseAdapter.TypedFlowAction.toJson(writer, customScalarAdapters, value.typedFlowAction)
    }
  }

  /**
   * Each of the three strings is required and is checked with missingField once the loop ends.
   */
  public object Widevine: Adapter<com.norrivan.epix.now.fragment.DownloadContent.Widevine> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "authenticationToken",
      "licenseServerUrl",
      "location"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.DownloadContent.Widevine {
      var authenticationToken: String? = null
      var licenseServerUrl: String? = null
      var location: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> authenticationToken = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> licenseServerUrl = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> location = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return com.norrivan.epix.now.fragment.DownloadContent.Widevine(
        authenticationToken = authenticationToken ?: missingField(reader, "authenticationToken"),
        licenseServerUrl = licenseServerUrl ?: missingField(reader, "licenseServerUrl"),
        location = location ?: missingField(reader, "location")
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.DownloadContent.Widevine) {
      writer.name("authenticationToken")
      StringAdapter.toJson(writer, customScalarAdapters, value.authenticationToken)

      writer.name("licenseServerUrl")
      StringAdapter.toJson(writer, customScalarAdapters, value.licenseServerUrl)

      writer.name("location")
      StringAdapter.toJson(writer, customScalarAdapters, value.location)
    }
  }

  public object Sources: Adapter<com.norrivan.epix.now.fragment.DownloadContent.Sources> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "widevine"
    )

    /**
     * widevine is optional: both {} and {"widevine": null} produce Sources(widevine = null), since
     * no missingField check follows.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.DownloadContent.Sources {
      var widevine: com.norrivan.epix.now.fragment.DownloadContent.Widevine? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> widevine = Widevine.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return com.norrivan.epix.now.fragment.DownloadContent.Sources(
        widevine = widevine
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.DownloadContent.Sources) {
      writer.name("widevine")
      Widevine.obj().nullable().toJson(writer, customScalarAdapters, value.widevine)
    }
  }

  public object SkipOpening: Adapter<com.norrivan.epix.now.fragment.DownloadContent.SkipOpening> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "cta",
      "showAt",
      "showDuration",
      "skipTo"
    )

    /**
     * cta is read as a string, while showAt, showDuration and skipTo are read as untyped JSON
     * values; all four are required, so an object carrying only cta fails at showAt.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.DownloadContent.SkipOpening {
      var cta: String? = null
      var showAt: Any? = null
      var showDuration: Any? = null
      var skipTo: Any? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> cta = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> showAt = AnyAdapter.fromJson(reader, customScalarAdapters)
          2 -> showDuration = AnyAdapter.fromJson(reader, customScalarAdapters)
          3 -> skipTo = AnyAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return com.norrivan.epix.now.fragment.DownloadContent.SkipOpening(
        cta = cta ?: missingField(reader, "cta"),
        showAt = showAt ?: missingField(reader, "showAt"),
        showDuration = showDuration ?: missingField(reader, "showDuration"),
        skipTo = skipTo ?: missingField(reader, "skipTo")
      )
    }

    /**
     * Uses the same adapters that fromJson reads with, so a value written here reads back into an
     * equal set of fields.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.DownloadContent.SkipOpening) {
      writer.name("cta")
      StringAdapter.toJson(writer, customScalarAdapters, value.cta)

      writer.name("showAt")
      AnyAdapter.toJson(writer, customScalarAdapters, value.showAt)

      writer.name("showDuration")
      AnyAdapter.toJson(writer, customScalarAdapters, value.showDuration)

      writer.name("skipTo")
      AnyAdapter.toJson(writer, customScalarAdapters, value.skipTo)
    }
  }
}
