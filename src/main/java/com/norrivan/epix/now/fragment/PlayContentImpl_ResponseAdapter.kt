/*
 * Converts a play-content response object and every object nested in it between JSON and Kotlin
 * values, using Apollo Kotlin's Adapter interface with one adapter object per nested type. Reading
 * goes from the outer PlayContent adapter down to the inner ones: each parent adapter calls its
 * children through obj(), list() and nullable() wrappers, so the wrappers, not the children, open
 * and close the JSON objects and arrays. Content, Content1, ShowNotice and PlayContent read their
 * own fields, then call rewind and pass the same object to a fragment adapter, so those readers
 * must be able to rewind. Writing mirrors reading and emits names in a fixed order.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.AnyAdapter
import com.apollographql.apollo.api.BooleanAdapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.IntAdapter
import com.apollographql.apollo.api.NullableAnyAdapter
import com.apollographql.apollo.api.NullableBooleanAdapter
import com.apollographql.apollo.api.NullableIntAdapter
import com.apollographql.apollo.api.NullableStringAdapter
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.type.EncryptionSchemeEnum
import com.norrivan.epix.now.type.PackagingSystemEnum
import com.norrivan.epix.now.type.adapter.EncryptionSchemeEnum_ResponseAdapter
import com.norrivan.epix.now.type.adapter.PackagingSystemEnum_ResponseAdapter

/**
 * Groups the adapters so that sibling adapters can refer to each other by short name, as Stream
 * does with VideoQuality and Widevine. The adapters are stateless objects, so one instance can
 * serve any number of reads and writes.
 */
object PlayContentImpl_ResponseAdapter {
  object VideoQuality : Adapter<com.norrivan.epix.now.fragment.PlayContent.VideoQuality> {
    /**
     * The position of each name is the number that selectName returns for it, and the when
     * branches in fromJson depend on it. If the list order changes and the branch numbers do not,
     * values land in the wrong local; for example, swapping the entries would store height in
     * width.
     */
    val RESPONSE_NAMES: List<String> = listOf("width", "height")

    /**
     * Collects both dimensions into nullable locals, then requires both. For
     * {"width":1920,"height":1080} the loop sets width=1920, then height=1080, and the constructor
     * receives both. For {"width":1920} height stays null, so missingField throws instead of
     * returning an object.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.PlayContent.VideoQuality {
      var width: Int? = null
      var height: Int? = null

      // selectName gives the index of the next listed name in RESPONSE_NAMES, and any other result
      // ends the loop through break. The order of keys in the JSON does not matter. If a name
      // repeats, the later assignment replaces the earlier value.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> width = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> height = IntAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // missingField returns Nothing, so it can only throw; the elvis falls through to it only
      // when the local is still null. A required field therefore has to be both present and
      // non-null in the JSON.
      return com.norrivan.epix.now.fragment.PlayContent.VideoQuality(
        width = width ?: missingField(reader, "width"),
        height = height ?: missingField(reader, "height")
      )
    }

    /**
     * Writes only the name/value pairs with no beginObject or endObject. The obj() wrapper used by
     * the Stream adapter supplies the surrounding braces, so calling this directly on a bare
     * writer gives no enclosing object.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        `value`: com.norrivan.epix.now.fragment.PlayContent.VideoQuality) {
      writer.name("width")
      IntAdapter.toJson(writer, customScalarAdapters, value.width)

      writer.name("height")
      IntAdapter.toJson(writer, customScalarAdapters, value.height)
    }
  }

  object Widevine : Adapter<com.norrivan.epix.now.fragment.PlayContent.Widevine> {
    /**
     * Both names are read with the non-null StringAdapter and both are checked with missingField.
     * A Widevine value always carries a token and a server URL, even though the Stream that holds
     * it may have none.
     */
    val RESPONSE_NAMES: List<String> = listOf("authenticationToken", "licenseServerUrl")

    /**
     * Follows the same loop-then-check pattern as VideoQuality. An object that has only
     * licenseServerUrl throws for authenticationToken after the loop ends.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.PlayContent.Widevine {
      var authenticationToken: String? = null
      var licenseServerUrl: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> authenticationToken = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> licenseServerUrl = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return com.norrivan.epix.now.fragment.PlayContent.Widevine(
        authenticationToken = authenticationToken ?: missingField(reader, "authenticationToken"),
        licenseServerUrl = licenseServerUrl ?: missingField(reader, "licenseServerUrl")
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        `value`: com.norrivan.epix.now.fragment.PlayContent.Widevine) {
      writer.name("authenticationToken")
      StringAdapter.toJson(writer, customScalarAdapters, value.authenticationToken)

      writer.name("licenseServerUrl")
      StringAdapter.toJson(writer, customScalarAdapters, value.licenseServerUrl)
    }
  }

  object Stream : Adapter<com.norrivan.epix.now.fragment.PlayContent.Stream> {
    /**
     * The seven names map to branches 0 to 6 in fromJson, in this order. Adding a field needs a
     * new entry here, a new branch with the next number, a local, a constructor argument and a
     * write in toJson.
     */
    val RESPONSE_NAMES: List<String> = listOf(
      "id",
      "internalStreamId",
      "videoQuality",
      "widevine",
      "packagingSystem",
      "encryptionScheme",
      "playlistUrl"
    )

    /**
     * Reads one element of the streams array; Stream.obj().list() in the PlayContent adapter calls
     * this once for each element. Six of the seven fields are required, and only widevine may be
     * absent or null.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.PlayContent.Stream {
      var id: String? = null
      var internalStreamId: String? = null
      var videoQuality: com.norrivan.epix.now.fragment.PlayContent.VideoQuality? = null
      var widevine: com.norrivan.epix.now.fragment.PlayContent.Widevine? = null
      var packagingSystem: PackagingSystemEnum? = null
      var encryptionScheme: EncryptionSchemeEnum? = null
      var playlistUrl: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> internalStreamId = StringAdapter.fromJson(reader, customScalarAdapters)
          // Read through obj() without nullable(), so the value has to be a JSON object. obj()
          // opens and closes it around the nested VideoQuality.fromJson call.
          2 -> videoQuality = VideoQuality.obj().fromJson(reader, customScalarAdapters)
          // nullable() lets a JSON null through as Kotlin null before obj() would try to open an
          // object. An absent key also leaves the local null, so the Stream cannot tell the two
          // cases apart.
          3 -> widevine = Widevine.obj().nullable().fromJson(reader, customScalarAdapters)
          // The enum values are parsed by their own adapters. Here the result only has to be
          // non-null to pass the check in the constructor call below.
          4 -> packagingSystem = PackagingSystemEnum_ResponseAdapter.fromJson(reader, customScalarAdapters)
          5 -> encryptionScheme = EncryptionSchemeEnum_ResponseAdapter.fromJson(reader, customScalarAdapters)
          6 -> playlistUrl = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Every field except widevine ends in missingField. A stream with no playlistUrl makes the
      // whole PlayContent read throw, because the list adapter does not skip failed elements.
      return com.norrivan.epix.now.fragment.PlayContent.Stream(
        id = id ?: missingField(reader, "id"),
        internalStreamId = internalStreamId ?: missingField(reader, "internalStreamId"),
        videoQuality = videoQuality ?: missingField(reader, "videoQuality"),
        widevine = widevine,
        packagingSystem = packagingSystem ?: missingField(reader, "packagingSystem"),
        encryptionScheme = encryptionScheme ?: missingField(reader, "encryptionScheme"),
        playlistUrl = playlistUrl ?: missingField(reader, "playlistUrl")
      )
    }

    /**
     * Writes the seven fields in the same order as RESPONSE_NAMES. Nested objects go through the
     * same obj() and nullable() wrappers as on reading, so a null widevine is written as a JSON
     * null and not skipped.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        `value`: com.norrivan.epix.now.fragment.PlayContent.Stream) {
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("internalStreamId")
      StringAdapter.toJson(writer, customScalarAdapters, value.internalStreamId)

      writer.name("videoQuality")
      VideoQuality.obj().toJson(writer, customScalarAdapters, value.videoQuality)

      writer.name("widevine")
      Widevine.obj().nullable().toJson(writer, customScalarAdapters, value.widevine)

      writer.name("packagingSystem")
      PackagingSystemEnum_ResponseAdapter.toJson(writer, customScalarAdapters, value.packagingSystem)

      writer.name("encryptionScheme")
      EncryptionSchemeEnum_ResponseAdapter.toJson(writer, customScalarAdapters, value.encryptionScheme)

      writer.name("playlistUrl")
      StringAdapter.toJson(writer, customScalarAdapters, value.playlistUrl)
    }
  }

  object BelsarioStreamInfo : Adapter<com.norrivan.epix.now.fragment.PlayContent.BelsarioStreamInfo> {
    /**
     * Both fields use nullable adapters, so this adapter never calls missingField.
     */
    val RESPONSE_NAMES: List<String> = listOf("customStreamInfo", "heartbeatToken")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.PlayContent.BelsarioStreamInfo {
      // customStreamInfo is held as Any? because NullableAnyAdapter returns whatever JSON value it
      // finds. That can be a string, a number, a boolean, a map or a list, with no schema check in
      // this adapter.
      var customStreamInfo: Any? = null
      var heartbeatToken: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Both fields are optional and there is no missingField check. An empty JSON object
          // gives a BelsarioStreamInfo with both values null. The object itself is still required by
          // PlayContent.
          0 -> customStreamInfo = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          // This heartbeatToken belongs to the BelsarioStreamInfo object. It is separate from the
          // heartbeatToken field that the PlayContent adapter reads at the outer level.
          1 -> heartbeatToken = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return com.norrivan.epix.now.fragment.PlayContent.BelsarioStreamInfo(
        customStreamInfo = customStreamInfo,
        heartbeatToken = heartbeatToken
      )
    }

    /**
     * Writes both names even when their values are null, so the output object always has the two
     * keys.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        `value`: com.norrivan.epix.now.fragment.PlayContent.BelsarioStreamInfo) {
      writer.name("customStreamInfo")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.customStreamInfo)

      writer.name("heartbeatToken")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.heartbeatToken)
    }
  }

  object Vtt : Adapter<com.norrivan.epix.now.fragment.PlayContent.Vtt> {
    /**
     * location is the only name, and it is required.
     */
    val RESPONSE_NAMES: List<String> = listOf("location")

    /**
     * Reached only through Vtt.obj().nullable() in ClosedCaptions. A null vtt never gets here, but
     * a vtt object without location throws.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.PlayContent.Vtt {
      var location: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> location = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return com.norrivan.epix.now.fragment.PlayContent.Vtt(
        location = location ?: missingField(reader, "location")
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        `value`: com.norrivan.epix.now.fragment.PlayContent.Vtt) {
      writer.name("location")
      StringAdapter.toJson(writer, customScalarAdapters, value.location)
    }
  }

  object ClosedCaptions : Adapter<com.norrivan.epix.now.fragment.PlayContent.ClosedCaptions> {
    val RESPONSE_NAMES: List<String> = listOf("vtt")

    /**
     * vtt is the only field and it is nullable. An empty closedCaptions object therefore gives
     * ClosedCaptions(vtt = null) rather than an error.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.PlayContent.ClosedCaptions {
      var vtt: com.norrivan.epix.now.fragment.PlayContent.Vtt? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> vtt = Vtt.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return com.norrivan.epix.now.fragment.PlayContent.ClosedCaptions(
        vtt = vtt
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        `value`: com.norrivan.epix.now.fragment.PlayContent.ClosedCaptions) {
      writer.name("vtt")
      // nullable() writes a JSON null for a null vtt. The Vtt adapter is called only when a value
      // is present.
      Vtt.obj().nullable().toJson(writer, customScalarAdapters, value.vtt)
    }
  }

  object Content : Adapter<com.norrivan.epix.now.fragment.PlayContent.Content> {
    /**
     * Only __typename is read directly. The remaining fields of this object are read by the
     * fragment adapter after rewind.
     */
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    /**
     * Reads the object twice: first here for __typename, then through
     * ContentImpl_ResponseAdapter.Content from the start. This needs a reader that can rewind,
     * which CurrentItem provides by reading through Content.obj(true).
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.PlayContent.Content {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Returns the reader to the start of the current object, so the fragment adapter sees every
      // field, including ones that the loop above passed over.
      reader.rewind()
      val content = ContentImpl_ResponseAdapter.Content.fromJson(reader, customScalarAdapters)
      // __typename is checked only after the fragment has been parsed. A missing __typename is
      // reported after the nested read has run, and any error thrown by the fragment adapter comes
      // first.
      return com.norrivan.epix.now.fragment.PlayContent.Content(
        __typename = __typename ?: missingField(reader, "__typename"),
        content = content
      )
    }

    /**
     * Writes __typename, then lets the fragment adapter add its own fields to the same JSON
     * object, giving one flat object as on input.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        `value`: com.norrivan.epix.now.fragment.PlayContent.Content) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

      ContentImpl_ResponseAdapter.Content.toJson(writer, customScalarAdapters, value.content)
    }
  }

  object CurrentItem : Adapter<com.norrivan.epix.now.fragment.PlayContent.CurrentItem> {
    /**
     * Holds a single required content object.
     */
    val RESPONSE_NAMES: List<String> = listOf("content")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.PlayContent.CurrentItem {
      var content: com.norrivan.epix.now.fragment.PlayContent.Content? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj(true) buffers the object before Content.fromJson runs, which lets that method
          // rewind. Plain obj() would hand it a reader positioned in the stream.
          0 -> content = Content.obj(true).fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return com.norrivan.epix.now.fragment.PlayContent.CurrentItem(
        content = content ?: missingField(reader, "content")
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        `value`: com.norrivan.epix.now.fragment.PlayContent.CurrentItem) {
      writer.name("content")
      // Uses the same buffered wrapper as fromJson, so the reading and writing paths stay matched.
      Content.obj(true).toJson(writer, customScalarAdapters, value.content)
    }
  }

  object Action : Adapter<com.norrivan.epix.now.fragment.PlayContent.Action> {
    /**
     * All three names are required strings, and an Action is only built when each is present and
     * non-null.
     */
    val RESPONSE_NAMES: List<String> = listOf("id", "text", "continuationContext")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.PlayContent.Action {
      var id: String? = null
      var text: String? = null
      var continuationContext: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> text = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> continuationContext = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // An action missing continuationContext throws here, and the BingeShowNotice that holds it
      // fails with it.
      return com.norrivan.epix.now.fragment.PlayContent.Action(
        id = id ?: missingField(reader, "id"),
        text = text ?: missingField(reader, "text"),
        continuationContext = continuationContext ?: missingField(reader, "continuationContext")
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        `value`: com.norrivan.epix.now.fragment.PlayContent.Action) {
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("text")
      StringAdapter.toJson(writer, customScalarAdapters, value.text)

      writer.name("continuationContext")
      StringAdapter.toJson(writer, customScalarAdapters, value.continuationContext)
    }
  }

  object BingeShowNotice : Adapter<com.norrivan.epix.now.fragment.PlayContent.BingeShowNotice> {
    /**
     * defaultActionId is a plain string and is not matched against the ids in actions anywhere in
     * this adapter.
     */
    val RESPONSE_NAMES: List<String> = listOf("actions", "defaultActionId", "defaultActionTimer")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.PlayContent.BingeShowNotice {
      var actions: List<com.norrivan.epix.now.fragment.PlayContent.Action>? = null
      var defaultActionId: String? = null
      var defaultActionTimer: Int? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // list() reads a JSON array and calls the Action adapter for each element. An empty
          // array gives an empty list, which passes the non-null check below; only an absent or
          // null actions fails.
          0 -> actions = Action.obj().list().fromJson(reader, customScalarAdapters)
          1 -> defaultActionId = StringAdapter.fromJson(reader, customScalarAdapters)
          // defaultActionTimer is a required Int. The elvis checks only for null, so a value of 0
          // is accepted.
          2 -> defaultActionTimer = IntAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return com.norrivan.epix.now.fragment.PlayContent.BingeShowNotice(
        actions = actions ?: missingField(reader, "actions"),
        defaultActionId = defaultActionId ?: missingField(reader, "defaultActionId"),
        defaultActionTimer = defaultActionTimer ?: missingField(reader, "defaultActionTimer")
      )
    }

    /**
     * Writes actions as an array in list order, followed by the two scalar fields.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        `value`: com.norrivan.epix.now.fragment.PlayContent.BingeShowNotice) {
      writer.name("actions")
      Action.obj().list().toJson(writer, customScalarAdapters, value.actions)

      writer.name("defaultActionId")
      StringAdapter.toJson(writer, customScalarAdapters, value.defaultActionId)

      writer.name("defaultActionTimer")
      IntAdapter.toJson(writer, customScalarAdapters, value.defaultActionTimer)
    }
  }

  /**
   * Same read pattern as Content, and it also delegates to ContentImpl_ResponseAdapter.Content. It
   * exists as a separate type for NextItem.content, while Content serves CurrentItem.content.
   */
  object Content1 : Adapter<com.norrivan.epix.now.fragment.PlayContent.Content1> {
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.PlayContent.Content1 {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // As in Content, the rewind lets the fragment adapter reread this object from the start.
      // NextItem supplies the buffered reader through obj(true).
      reader.rewind()
      val content = ContentImpl_ResponseAdapter.Content.fromJson(reader, customScalarAdapters)
      // The content value is built before __typename is checked, so an error from the fragment
      // adapter takes precedence over a missing __typename.
      return com.norrivan.epix.now.fragment.PlayContent.Content1(
        __typename = __typename ?: missingField(reader, "__typename"),
        content = content
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        `value`: com.norrivan.epix.now.fragment.PlayContent.Content1) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

      ContentImpl_ResponseAdapter.Content.toJson(writer, customScalarAdapters, value.content)
    }
  }

  /**
   * Same two-pass read as Content, but the second pass is handled by
   * ShowNoticeImpl_ResponseAdapter.ShowNotice.
   */
  object ShowNotice : Adapter<com.norrivan.epix.now.fragment.PlayContent.ShowNotice> {
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.PlayContent.ShowNotice {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      reader.rewind()
      // Reads the whole object again from the start after the rewind, so any showNotice fields are
      // picked up here, not in the loop.
      val showNotice = ShowNoticeImpl_ResponseAdapter.ShowNotice.fromJson(reader, customScalarAdapters)
      return com.norrivan.epix.now.fragment.PlayContent.ShowNotice(
        __typename = __typename ?: missingField(reader, "__typename"),
        showNotice = showNotice
      )
    }

    /**
     * The __typename comes first, then the fields written by
     * ShowNoticeImpl_ResponseAdapter.ShowNotice, all in one JSON object.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        `value`: com.norrivan.epix.now.fragment.PlayContent.ShowNotice) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

      ShowNoticeImpl_ResponseAdapter.ShowNotice.toJson(writer, customScalarAdapters, value.showNotice)
    }
  }

  object NextItem : Adapter<com.norrivan.epix.now.fragment.PlayContent.NextItem> {
    /**
     * content is the only required field; the two notices and showNoticeAt may be absent or null.
     */
    val RESPONSE_NAMES: List<String> = listOf("bingeShowNotice", "content", "showNotice", "showNoticeAt")

    /**
     * For {"content":{...}} with no other keys, the result has content set and bingeShowNotice,
     * showNotice and showNoticeAt all null.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.PlayContent.NextItem {
      var bingeShowNotice: com.norrivan.epix.now.fragment.PlayContent.BingeShowNotice? = null
      var content: com.norrivan.epix.now.fragment.PlayContent.Content1? = null
      var showNotice: com.norrivan.epix.now.fragment.PlayContent.ShowNotice? = null
      var showNoticeAt: Int? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> bingeShowNotice = BingeShowNotice.obj().nullable().fromJson(reader, customScalarAdapters)
          // Buffered with obj(true) because Content1.fromJson rewinds.
          1 -> content = Content1.obj(true).fromJson(reader, customScalarAdapters)
          // nullable() is outside obj(true), so a JSON null returns null before any buffering
          // starts. A present object is buffered so that ShowNotice.fromJson can rewind.
          2 -> showNotice = ShowNotice.obj(true).nullable().fromJson(reader, customScalarAdapters)
          // NullableIntAdapter lets the showNoticeAt number be absent or null.
          3 -> showNoticeAt = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return com.norrivan.epix.now.fragment.PlayContent.NextItem(
        bingeShowNotice = bingeShowNotice,
        content = content ?: missingField(reader, "content"),
        showNotice = showNotice,
        showNoticeAt = showNoticeAt
      )
    }

    /**
     * Uses the same wrapper chains as fromJson for each field, so a written NextItem can be read
     * back by the same adapter.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        `value`: com.norrivan.epix.now.fragment.PlayContent.NextItem) {
      writer.name("bingeShowNotice")
      BingeShowNotice.obj().nullable().toJson(writer, customScalarAdapters, value.bingeShowNotice)

      writer.name("content")
      Content1.obj(true).toJson(writer, customScalarAdapters, value.content)

      writer.name("showNotice")
      ShowNotice.obj(true).nullable().toJson(writer, customScalarAdapters, value.showNotice)

      writer.name("showNoticeAt")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.showNoticeAt)
    }
  }

  object Hints : Adapter<com.norrivan.epix.now.fragment.PlayContent.Hints> {
    /**
     * Only trackingEnabled is required; the other five names use nullable adapters.
     */
    val RESPONSE_NAMES: List<String> = listOf(
      "trackingEnabled",
      "trackingId",
      "videoId",
      "resourceId",
      "videoTitle",
      "isLive"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.PlayContent.Hints {
      var trackingEnabled: Boolean? = null
      var trackingId: String? = null
      var videoId: String? = null
      var resourceId: String? = null
      var videoTitle: String? = null
      var isLive: Boolean? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // The elvis below checks only for null, so a JSON false passes and gives trackingEnabled
          // = false. An absent key throws.
          0 -> trackingEnabled = BooleanAdapter.fromJson(reader, customScalarAdapters)
          1 -> trackingId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> videoId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> resourceId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          4 -> videoTitle = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          5 -> isLive = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // The optional strings and isLive are passed through as read, with null meaning absent or
      // JSON null.
      return com.norrivan.epix.now.fragment.PlayContent.Hints(
        trackingEnabled = trackingEnabled ?: missingField(reader, "trackingEnabled"),
        trackingId = trackingId,
        videoId = videoId,
        resourceId = resourceId,
        videoTitle = videoTitle,
        isLive = isLive
      )
    }

    /**
     * Writes all six names even when their values are null, in the same order as RESPONSE_NAMES.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        `value`: com.norrivan.epix.now.fragment.PlayContent.Hints) {
      writer.name("trackingEnabled")
      BooleanAdapter.toJson(writer, customScalarAdapters, value.trackingEnabled)

      writer.name("trackingId")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.trackingId)

      writer.name("videoId")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.videoId)

      writer.name("resourceId")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.resourceId)

      writer.name("videoTitle")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.videoTitle)

      writer.name("isLive")
      NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.isLive)
    }
  }

  object SkipOpening : Adapter<com.norrivan.epix.now.fragment.PlayContent.SkipOpening> {
    /**
     * Three fields are read with the non-null AnyAdapter and cta with StringAdapter, and all four
     * are required.
     */
    val RESPONSE_NAMES: List<String> = listOf("showAt", "skipTo", "showDuration", "cta")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.PlayContent.SkipOpening {
      // showAt, skipTo and showDuration are held as Any because AnyAdapter returns the JSON value
      // in whatever form it has. Callers have to check the runtime type before using them as
      // numbers.
      var showAt: Any? = null
      var skipTo: Any? = null
      var showDuration: Any? = null
      var cta: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> showAt = AnyAdapter.fromJson(reader, customScalarAdapters)
          1 -> skipTo = AnyAdapter.fromJson(reader, customScalarAdapters)
          2 -> showDuration = AnyAdapter.fromJson(reader, customScalarAdapters)
          3 -> cta = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // A JSON value of 0 or an empty string passes these checks, because the elvis rejects only
      // null.
      return com.norrivan.epix.now.fragment.PlayContent.SkipOpening(
        showAt = showAt ?: missingField(reader, "showAt"),
        skipTo = skipTo ?: missingField(reader, "skipTo"),
        showDuration = showDuration ?: missingField(reader, "showDuration"),
        cta = cta ?: missingField(reader, "cta")
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        `value`: com.norrivan.epix.now.fragment.PlayContent.SkipOpening) {
      writer.name("showAt")
      AnyAdapter.toJson(writer, customScalarAdapters, value.showAt)

      writer.name("skipTo")
      AnyAdapter.toJson(writer, customScalarAdapters, value.skipTo)

      writer.name("showDuration")
      AnyAdapter.toJson(writer, customScalarAdapters, value.showDuration)

      writer.name("cta")
      StringAdapter.toJson(writer, customScalarAdapters, value.cta)
    }
  }

  object TargetCollection : Adapter<com.norrivan.epix.now.fragment.PlayContent.TargetCollection> {
    /**
     * Both fields are nullable, so any JSON object, even an empty one, gives a TargetCollection.
     */
    val RESPONSE_NAMES: List<String> = listOf("url", "resourceId")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.PlayContent.TargetCollection {
      var url: String? = null
      var resourceId: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> url = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> resourceId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return com.norrivan.epix.now.fragment.PlayContent.TargetCollection(
        url = url,
        resourceId = resourceId
      )
    }

    /**
     * Writes both names, using null for absent values.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        `value`: com.norrivan.epix.now.fragment.PlayContent.TargetCollection) {
      writer.name("url")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.url)

      writer.name("resourceId")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.resourceId)
    }
  }

  object OverlayRecommendations : Adapter<com.norrivan.epix.now.fragment.PlayContent.OverlayRecommendations> {
    /**
     * Every field is nullable, and this adapter never calls missingField.
     */
    val RESPONSE_NAMES: List<String> = listOf("showAt", "collectionUrl", "targetCollection")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.PlayContent.OverlayRecommendations {
      var showAt: Any? = null
      var collectionUrl: String? = null
      var targetCollection: com.norrivan.epix.now.fragment.PlayContent.TargetCollection? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // This showAt is read with NullableAnyAdapter, unlike the required showAt in
          // SkipOpening. The same name has different rules in the two objects.
          0 -> showAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          1 -> collectionUrl = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // A JSON null or an absent key leaves targetCollection null. An object is handed to the
          // TargetCollection adapter.
          2 -> targetCollection = TargetCollection.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return com.norrivan.epix.now.fragment.PlayContent.OverlayRecommendations(
        showAt = showAt,
        collectionUrl = collectionUrl,
        targetCollection = targetCollection
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        `value`: com.norrivan.epix.now.fragment.PlayContent.OverlayRecommendations) {
      writer.name("showAt")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.showAt)

      writer.name("collectionUrl")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.collectionUrl)

      writer.name("targetCollection")
      TargetCollection.obj().nullable().toJson(writer, customScalarAdapters, value.targetCollection)
    }
  }

  object PlayContent : Adapter<com.norrivan.epix.now.fragment.PlayContent> {
    /**
     * The twelve names map to branches 0 to 11 in fromJson. The TypedFlowAction fields are not
     * listed, because that fragment reads them itself after rewind.
     */
    val RESPONSE_NAMES: List<String> = listOf(
      "__typename",
      "continuationContext",
      "playheadPosition",
      "streams",
      "belsarioStreamInfo",
      "closedCaptions",
      "currentItem",
      "nextItem",
      "heartbeatToken",
      "hints",
      "skipOpening",
      "overlayRecommendations"
    )

    /**
     * Reads the listed fields in one pass, rewinds, then passes the same object to the
     * TypedFlowAction fragment adapter, and only then checks the required fields. The reader
     * passed in must support rewind, for example one produced by a buffered obj(true) wrapper.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.PlayContent {
      var __typename: String? = null
      var continuationContext: String? = null
      var playheadPosition: Int? = null
      var streams: List<com.norrivan.epix.now.fragment.PlayContent.Stream>? = null
      var belsarioStreamInfo: com.norrivan.epix.now.fragment.PlayContent.BelsarioStreamInfo? = null
      var closedCaptions: com.norrivan.epix.now.fragment.PlayContent.ClosedCaptions? = null
      var currentItem: com.norrivan.epix.now.fragment.PlayContent.CurrentItem? = null
      var nextItem: com.norrivan.epix.now.fragment.PlayContent.NextItem? = null
      var heartbeatToken: String? = null
      var hints: com.norrivan.epix.now.fragment.PlayContent.Hints? = null
      var skipOpening: com.norrivan.epix.now.fragment.PlayContent.SkipOpening? = null
      var overlayRecommendations: com.norrivan.epix.now.fragment.PlayContent.OverlayRecommendations? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> continuationContext = StringAdapter.fromJson(reader, customScalarAdapters)
          // playheadPosition is a required Int; a value of 0 passes the check below.
          2 -> playheadPosition = IntAdapter.fromJson(reader, customScalarAdapters)
          // Each element of the streams array goes through Stream.fromJson. An empty array passes
          // the check, while an absent or null streams fails.
          3 -> streams = Stream.obj().list().fromJson(reader, customScalarAdapters)
          // belsarioStreamInfo, closedCaptions, currentItem and hints are read without nullable().
          // Their objects must be present even though most of their inner fields may be null.
          4 -> belsarioStreamInfo = BelsarioStreamInfo.obj().fromJson(reader, customScalarAdapters)
          5 -> closedCaptions = ClosedCaptions.obj().fromJson(reader, customScalarAdapters)
          6 -> currentItem = CurrentItem.obj().fromJson(reader, customScalarAdapters)
          // nextItem may be null, and NextItem itself requires only its content.
          7 -> nextItem = NextItem.obj().nullable().fromJson(reader, customScalarAdapters)
          8 -> heartbeatToken = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          9 -> hints = Hints.obj().fromJson(reader, customScalarAdapters)
          10 -> skipOpening = SkipOpening.obj().nullable().fromJson(reader, customScalarAdapters)
          11 -> overlayRecommendations = OverlayRecommendations.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Rewinds to the start of this object after the loop has consumed it, so
      // TypedFlowAction.fromJson can read its own fields from the same JSON.
      reader.rewind()
      val typedFlowAction = TypedFlowActionImpl_ResponseAdapter.TypedFlowAction.fromJson(reader, customScalarAdapters)
      // Seven fields are required here; nextItem, heartbeatToken, skipOpening and
      // overlayRecommendations may be null. A missing __typename is reported only after the
      // TypedFlowAction fragment has been parsed.
      return com.norrivan.epix.now.fragment.PlayContent(
        __typename = __typename ?: missingField(reader, "__typename"),
        continuationContext = continuationContext ?: missingField(reader, "continuationContext"),
        playheadPosition = playheadPosition ?: missingField(reader, "playheadPosition"),
        streams = streams ?: missingField(reader, "streams"),
        belsarioStreamInfo = belsarioStreamInfo ?: missingField(reader, "belsarioStreamInfo"),
        closedCaptions = closedCaptions ?: missingField(reader, "closedCaptions"),
        currentItem = currentItem ?: missingField(reader, "currentItem"),
        nextItem = nextItem,
        heartbeatToken = heartbeatToken,
        hints = hints ?: missingField(reader, "hints"),
        skipOpening = skipOpening,
        overlayRecommendations = overlayRecommendations,
        typedFlowAction = typedFlowAction
      )
    }

    /**
     * Writes the twelve fields in RESPONSE_NAMES order, then the fragment fields into the same
     * object. The caller or an obj() wrapper must open and close the enclosing object.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        `value`: com.norrivan.epix.now.fragment.PlayContent) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

      writer.name("continuationContext")
      StringAdapter.toJson(writer, customScalarAdapters, value.continuationContext)

      writer.name("playheadPosition")
      IntAdapter.toJson(writer, customScalarAdapters, value.playheadPosition)

      writer.name("streams")
      Stream.obj().list().toJson(writer, customScalarAdapters, value.streams)

      writer.name("belsarioStreamInfo")
      BelsarioStreamInfo.obj().toJson(writer, customScalarAdapters, value.belsarioStreamInfo)

      writer.name("closedCaptions")
      ClosedCaptions.obj().toJson(writer, customScalarAdapters, value.closedCaptions)

      writer.name("currentItem")
      CurrentItem.obj().toJson(writer, customScalarAdapters, value.currentItem)

      writer.name("nextItem")
      // A null nextItem is written as a JSON null, so the key is still present in the output.
      NextItem.obj().nullable().toJson(writer, customScalarAdapters, value.nextItem)

      writer.name("heartbeatToken")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.heartbeatToken)

      writer.name("hints")
      Hints.obj().toJson(writer, customScalarAdapters, value.hints)

      writer.name("skipOpening")
      SkipOpening.obj().nullable().toJson(writer, customScalarAdapters, value.skipOpening)

      writer.name("overlayRecommendations")
      OverlayRecommendations.obj().nullable().toJson(writer, customScalarAdapters, value.overlayRecommendations)

      // The fragment fields are added after the twelve listed fields, inside the same object and
      // not under a key of their own.
      TypedFlowActionImpl_ResponseAdapter.TypedFlowAction.toJson(writer, customScalarAdapters, value.typedFlowAction)
    }
  }
}
