/*
 * Converts DownloadFlowAction between Apollo JSON and its data classes. The top adapter reads
 * __typename first. Then, for each of six type conditions that matches, it rewinds the reader and
 * hands the whole object to that condition's adapter, so each part parses the same fields from the
 * start. The three nested adapters repeat this one level down: read __typename, rewind, then
 * delegate to the wrapped fragment's adapter. Writing goes the other way, putting __typename and
 * then each non-null part into an object the caller has already opened.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.evaluate
import com.apollographql.apollo.api.possibleTypes
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField

@Suppress(
  "NAME_SHADOWING",
  "UNUSED_ANONYMOUS_PARAMETER",
  "LocalVariableName"
)
internal object DownloadFlowActionImpl_ResponseAdapter {
  object DownloadFlowAction : Adapter<com.norrivan.epix.now.fragment.DownloadFlowAction> {
    /**
     * Only __typename is picked out here; every other field is left to the per-type adapters after
     * a rewind.
     */
    val RESPONSE_NAMES: List<String> = listOf(
      "__typename"
    )

    /**
     * Builds the action in two passes over one JSON object: first just its __typename, then a full
     * re-read for each matching type condition, which relies on the reader being able to rewind to
     * the start of the current object.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.DownloadFlowAction {
      var typename: String? = null

      // selectName returns 0 only for __typename, and any other result breaks out, so scanning
      // stops at the first field not in RESPONSE_NAMES or at the end of the object.
      while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
          0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // With no typename, no type condition can be tested, so parsing fails here with
      // IllegalStateException rather than through missingField as the nested adapters do.
      if (typename == null) {
        throw IllegalStateException("__typename was not found")
      }

      // Each slot stays null unless its condition below matches; for a typename such as "LogIn",
      // only logIn is filled, since each condition names one distinct type.
      var onShowNotice: com.norrivan.epix.now.fragment.DownloadFlowAction.OnShowNotice? = null
      var onStartBilling: com.norrivan.epix.now.fragment.DownloadFlowAction.OnStartBilling? = null
      var onDownloadContent: com.norrivan.epix.now.fragment.DownloadFlowAction.OnDownloadContent? = null
      var openUrl: OpenUrl? = null
      var logIn: LogIn? = null
      var noop: Noop? = null
      // possibleTypes("ShowNotice") evaluates true when typename is "ShowNotice"; falseVariables
      // and deferredFragmentIdentifiers are passed along, but this condition has no variable or
      // defer part for them to change.
      if (possibleTypes("ShowNotice").evaluate(customScalarAdapters.falseVariables, typename,
          customScalarAdapters.deferredFragmentIdentifiers, null)) {
        // The loop above has already consumed __typename, so the reader returns to the start of
        // the object and OnShowNotice reads every field itself.
        reader.rewind()
        onShowNotice = OnShowNotice.fromJson(reader, customScalarAdapters)
      }

      if (possibleTypes("StartBilling").evaluate(customScalarAdapters.falseVariables, typename,
          customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        onStartBilling = OnStartBilling.fromJson(reader, customScalarAdapters)
      }

      if (possibleTypes("DownloadContent").evaluate(customScalarAdapters.falseVariables, typename,
          customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        onDownloadContent = OnDownloadContent.fromJson(reader, customScalarAdapters)
      }

      if (possibleTypes("OpenUrl").evaluate(customScalarAdapters.falseVariables, typename,
          customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        // OpenUrl, LogIn and Noop are read directly by their own fragment adapters, with no On*
        // wrapper in between.
        openUrl = OpenUrlImpl_ResponseAdapter.OpenUrl.fromJson(reader, customScalarAdapters)
      }

      if (possibleTypes("LogIn").evaluate(customScalarAdapters.falseVariables, typename,
          customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        logIn = LogInImpl_ResponseAdapter.LogIn.fromJson(reader, customScalarAdapters)
      }

      if (possibleTypes("Noop").evaluate(customScalarAdapters.falseVariables, typename,
          customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        noop = NoopImpl_ResponseAdapter.Noop.fromJson(reader, customScalarAdapters)
      }

      // __typename is kept as read even when no condition matched; in that case all six slots are
      // null.
      return com.norrivan.epix.now.fragment.DownloadFlowAction(
        __typename = typename,
        onShowNotice = onShowNotice,
        onStartBilling = onStartBilling,
        onDownloadContent = onDownloadContent,
        openUrl = openUrl,
        logIn = logIn,
        noop = noop
      )
    }

    /**
     * Writes into an object the caller has opened: __typename first, then each non-null part
     * appends its own fields, in the order fromJson tests them. Null parts write nothing.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.DownloadFlowAction
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      if (value.onShowNotice != null) {
        OnShowNotice.toJson(writer, customScalarAdapters, value.onShowNotice)
      }
      if (value.onStartBilling != null) {
        OnStartBilling.toJson(writer, customScalarAdapters, value.onStartBilling)
      }
      if (value.onDownloadContent != null) {
        OnDownloadContent.toJson(writer, customScalarAdapters, value.onDownloadContent)
      }
      if (value.openUrl != null) {
        OpenUrlImpl_ResponseAdapter.OpenUrl.toJson(writer, customScalarAdapters, value.openUrl)
      }
      if (value.logIn != null) {
        LogInImpl_ResponseAdapter.LogIn.toJson(writer, customScalarAdapters, value.logIn)
      }
      if (value.noop != null) {
        NoopImpl_ResponseAdapter.Noop.toJson(writer, customScalarAdapters, value.noop)
      }
    }
  }

  object OnShowNotice : Adapter<com.norrivan.epix.now.fragment.DownloadFlowAction.OnShowNotice> {
    val RESPONSE_NAMES: List<String> = listOf(
      "__typename"
    )

    /**
     * Reads __typename from the leading fields, then reads the same object again for the wrapped
     * ShowNotice fragment.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.DownloadFlowAction.OnShowNotice {
      var typename: String? = null

      while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
          0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // Rewinding lets the ShowNotice fragment adapter start from the first field, including the
      // __typename already read here.
      reader.rewind()
      val showNotice = ShowNoticeImpl_ResponseAdapter.ShowNotice.fromJson(reader,
          customScalarAdapters)

      // A missing __typename fails through missingField only after the fragment has been parsed.
      return com.norrivan.epix.now.fragment.DownloadFlowAction.OnShowNotice(
        __typename = typename ?: missingField(reader, "__typename"),
        showNotice = showNotice
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.DownloadFlowAction.OnShowNotice
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // The fragment's fields go into the same object right after __typename, not under a nested
      // key.
      ShowNoticeImpl_ResponseAdapter.ShowNotice.toJson(writer, customScalarAdapters,
          value.showNotice)
    }
  }

  object OnStartBilling : Adapter<com.norrivan.epix.now.fragment.DownloadFlowAction.OnStartBilling> {
    val RESPONSE_NAMES: List<String> = listOf(
      "__typename"
    )

    /**
     * Same two-step read as OnShowNotice: __typename from the leading fields, then a rewind so the
     * StartBilling fragment adapter sees the whole object.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.DownloadFlowAction.OnStartBilling {
      var typename: String? = null

      while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
          0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      reader.rewind()
      val startBilling =
          StartBillingImpl_ResponseAdapter.StartBilling.fromJson(reader, customScalarAdapters)

      return com.norrivan.epix.now.fragment.DownloadFlowAction.OnStartBilling(
        __typename = typename ?: missingField(reader, "__typename"),
        startBilling = startBilling
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.DownloadFlowAction.OnStartBilling
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      StartBillingImpl_ResponseAdapter.StartBilling.toJson(writer, customScalarAdapters,
          value.startBilling)
    }
  }

  object OnDownloadContent : Adapter<com.norrivan.epix.now.fragment.DownloadFlowAction.OnDownloadContent> {
    val RESPONSE_NAMES: List<String> = listOf(
      "__typename"
    )

    /**
     * Same two-step read, handing the full object to the DownloadContent fragment adapter after
     * the rewind.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.DownloadFlowAction.OnDownloadContent {
      var typename: String? = null

      while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
          0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      reader.rewind()
      val downloadContent =
          DownloadContentImpl_ResponseAdapter.DownloadContent.fromJson(reader, customScalarAdapters)

      return com.norrivan.epix.now.fragment.DownloadFlowAction.OnDownloadContent(
        __typename = typename ?: missingField(reader, "__typename"),
        downloadContent = downloadContent
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.DownloadFlowAction.OnDownloadContent
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // DownloadContent writes its fields flat into the current object after __typename.
      DownloadContentImpl_ResponseAdapter.DownloadContent.toJson(writer, customScalarAdapters,
          value.downloadContent)
    }
  }
}
