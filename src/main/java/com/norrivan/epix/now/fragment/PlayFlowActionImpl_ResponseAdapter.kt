/*
 * Converts JSON for the PlayFlowAction fragment to Kotlin objects and back through Apollo
 * adapters. The PlayFlowAction adapter reads __typename from the current object and tests it
 * against ten type names. On a match it rewinds the reader and passes the whole object to that
 * type's nested On* adapter. Each On* adapter reads __typename again, rewinds once more and hands
 * the same object to its fragment's own adapter, so one JSON object is read up to three times and
 * the reader must support rewind. Writing mirrors this nesting into one object that the caller
 * opens and closes.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.evaluate
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.possibleTypes

/**
 * Holds one adapter for the PlayFlowAction wrapper and one per concrete variant. The wrapper
 * adapter calls the variant ones, and they in turn call the fragment adapters of this same
 * package, such as PlayContentImpl_ResponseAdapter.
 */
object PlayFlowActionImpl_ResponseAdapter {
  /**
   * Adapter for the wrapper type, whose ten nullable on* fields are chosen by __typename while
   * reading.
   */
  object PlayFlowAction : Adapter<com.norrivan.epix.now.fragment.PlayFlowAction> {
    /**
     * Only __typename is selected at this level. Every other field of the object is left for the
     * variant adapters, which see it after a rewind.
     */
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    /**
     * Reads the typename, then tests the ten type names in turn, building the matching variant or
     * leaving its field null. Returns a wrapper holding the typename and all ten results.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.PlayFlowAction {
      var __typename: String? = null
      // Loops over the object's names. Index 0 means the next value is __typename; any other
      // result from selectName ends the loop, leaving the reader past the names it has looked at.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // A missing typename throws IllegalStateException with this message, since without it no
      // variant can be chosen.
      check(__typename != null) {
        "__typename was not found"
      }
      // Each of the ten blocks follows this pattern. possibleTypes with a single name is true only
      // when __typename equals that name, so "PlayContent" fills onPlayContent and every later
      // block yields null. As the ten names all differ, at most one variant is filled; a typename
      // outside the ten leaves all of them null.
      var onPlayContent:
          com.norrivan.epix.now.fragment.PlayFlowAction.OnPlayContent?
      if (possibleTypes("PlayContent").evaluate(
              customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        // Rewinds to the start of the current object so the variant adapter sees __typename and
        // every other field; without it, reading would resume where the name loop stopped.
        reader.rewind()
        // Reads the object again as the PlayContent variant; OnPlayContent.fromJson continues the
        // read into the PlayContent fragment adapter.
        onPlayContent = OnPlayContent.fromJson(reader, customScalarAdapters)		}
      else {
        // Any other typename leaves this variant null, while the wrapper still keeps the typename
        // that arrived.
        onPlayContent = null
      }
      // Same test, rewind and delegation for the name "ShowNotice".
      var onShowNotice:
          com.norrivan.epix.now.fragment.PlayFlowAction.OnShowNotice?
      if (possibleTypes("ShowNotice").evaluate(
              customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        onShowNotice = OnShowNotice.fromJson(reader, customScalarAdapters)		}
      else {
        onShowNotice = null
      }
      var onOpenUrl:
          com.norrivan.epix.now.fragment.PlayFlowAction.OnOpenUrl?
      if (possibleTypes("OpenUrl").evaluate(
              customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        onOpenUrl = OnOpenUrl.fromJson(reader, customScalarAdapters)		}
      else {
        onOpenUrl = null
      }
      // Same pattern for "LogIn"; the test compares the full name, so a typename such as "Login"
      // would not match.
      var onLogIn:
          com.norrivan.epix.now.fragment.PlayFlowAction.OnLogIn?
      if (possibleTypes("LogIn").evaluate(
              customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        onLogIn = OnLogIn.fromJson(reader, customScalarAdapters)		}
      else {
        onLogIn = null
      }
      var onStartBilling:
          com.norrivan.epix.now.fragment.PlayFlowAction.OnStartBilling?
      if (possibleTypes("StartBilling").evaluate(
              customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        onStartBilling = OnStartBilling.fromJson(reader, customScalarAdapters)		}
      else {
        onStartBilling = null
      }
      // A "Noop" typename still yields a non-null onNoop object; only a non-matching typename
      // gives null here.
      var onNoop:
          com.norrivan.epix.now.fragment.PlayFlowAction.OnNoop?
      if (possibleTypes("Noop").evaluate(
              customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        onNoop = OnNoop.fromJson(reader, customScalarAdapters)		}
      else {
        onNoop = null
      }
      var onContinuePlay:
          com.norrivan.epix.now.fragment.PlayFlowAction.OnContinuePlay?
      if (possibleTypes("ContinuePlay").evaluate(
              customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        onContinuePlay = OnContinuePlay.fromJson(reader, customScalarAdapters)		}
      else {
        onContinuePlay = null
      }
      var onUnlinkedProvider:
          com.norrivan.epix.now.fragment.PlayFlowAction.OnUnlinkedProvider?
      if (possibleTypes("UnlinkedProvider").evaluate(
              customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        onUnlinkedProvider = OnUnlinkedProvider.fromJson(reader, customScalarAdapters)		}
      else {
        onUnlinkedProvider = null
      }
      var onConfirmProvider:
          com.norrivan.epix.now.fragment.PlayFlowAction.OnConfirmProvider?
      if (possibleTypes("ConfirmProvider").evaluate(
              customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        onConfirmProvider = OnConfirmProvider.fromJson(reader, customScalarAdapters)		}
      else {
        onConfirmProvider = null
      }
      // Last test. For __typename "Browse" the nine earlier tests all failed, so onBrowse is the
      // only non-null variant in the result.
      var onBrowse:
          com.norrivan.epix.now.fragment.PlayFlowAction.OnBrowse?
      if (possibleTypes("Browse").evaluate(
              customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        onBrowse = OnBrowse.fromJson(reader, customScalarAdapters)		}
      else {
        onBrowse = null
      }
      // The check above ensures the typename is non-null here, so the assertion cannot fail; the
      // ten variant values pass through unchanged, nulls included.
      return com.norrivan.epix.now.fragment.PlayFlowAction(
        __typename = __typename!!,
        onPlayContent = onPlayContent,
        onShowNotice = onShowNotice,
        onOpenUrl = onOpenUrl,
        onLogIn = onLogIn,
        onStartBilling = onStartBilling,
        onNoop = onNoop,
        onContinuePlay = onContinuePlay,
        onUnlinkedProvider = onUnlinkedProvider,
        onConfirmProvider = onConfirmProvider,
        onBrowse = onBrowse
      )
    }

    /**
     * Writes names and values only, with no beginObject or endObject, so it must run inside an
     * object the caller has opened.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.PlayFlowAction
    ) {
      // The wrapper's typename goes first. Each non-null variant then appends its own fields to
      // the same object, in the fixed order PlayContent through Browse.
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // A null variant writes nothing. A value built by fromJson has at most one non-null variant,
      // but a value built by hand with several would have all of them written.
      if (value.onPlayContent != null) {
        OnPlayContent.toJson(writer, customScalarAdapters, value.onPlayContent)
      }
      if (value.onShowNotice != null) {
        OnShowNotice.toJson(writer, customScalarAdapters, value.onShowNotice)
      }
      if (value.onOpenUrl != null) {
        OnOpenUrl.toJson(writer, customScalarAdapters, value.onOpenUrl)
      }
      if (value.onLogIn != null) {
        OnLogIn.toJson(writer, customScalarAdapters, value.onLogIn)
      }
      if (value.onStartBilling != null) {
        OnStartBilling.toJson(writer, customScalarAdapters, value.onStartBilling)
      }
      if (value.onNoop != null) {
        OnNoop.toJson(writer, customScalarAdapters, value.onNoop)
      }
      if (value.onContinuePlay != null) {
        OnContinuePlay.toJson(writer, customScalarAdapters, value.onContinuePlay)
      }
      if (value.onUnlinkedProvider != null) {
        OnUnlinkedProvider.toJson(writer, customScalarAdapters, value.onUnlinkedProvider)
      }
      if (value.onConfirmProvider != null) {
        OnConfirmProvider.toJson(writer, customScalarAdapters, value.onConfirmProvider)
      }
      if (value.onBrowse != null) {
        OnBrowse.toJson(writer, customScalarAdapters, value.onBrowse)
      }
    }
  }

  /**
   * Variant adapter for the PlayContent case; it stores the typename alongside a PlayContent
   * fragment parsed from the same JSON object.
   */
  object OnPlayContent : Adapter<com.norrivan.epix.now.fragment.PlayFlowAction.OnPlayContent> {
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.PlayFlowAction.OnPlayContent {
      var __typename: String? = null
      // Same name loop as the wrapper, run again because the wrapper rewound the reader before
      // this call.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Rewinds a second time so PlayContentImpl_ResponseAdapter starts at the object's first
      // field, not after the name loop.
      reader.rewind()
      val playContent = PlayContentImpl_ResponseAdapter.PlayContent.fromJson(reader, customScalarAdapters)

      // Unlike the wrapper's check, a missing typename here fails through Apollo's missingField
      // with the field name, after the fragment has already been read.
      return com.norrivan.epix.now.fragment.PlayFlowAction.OnPlayContent(
        __typename = __typename ?: missingField(reader, "__typename"),
        playContent = playContent
      )
    }

    /**
     * Writes the typename, then lets the fragment adapter add its fields to the same open object.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.PlayFlowAction.OnPlayContent
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      PlayContentImpl_ResponseAdapter.PlayContent.toJson(writer, customScalarAdapters, value.playContent)
    }
  }

  /**
   * Same read and write path as OnPlayContent, with ShowNoticeImpl_ResponseAdapter as the fragment
   * adapter.
   */
  object OnShowNotice : Adapter<com.norrivan.epix.now.fragment.PlayFlowAction.OnShowNotice> {
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.PlayFlowAction.OnShowNotice {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Needed for the same reason as in OnPlayContent: the fragment adapter must read the object
      // from its first field.
      reader.rewind()
      val showNotice = ShowNoticeImpl_ResponseAdapter.ShowNotice.fromJson(reader, customScalarAdapters)

      return com.norrivan.epix.now.fragment.PlayFlowAction.OnShowNotice(
        __typename = __typename ?: missingField(reader, "__typename"),
        showNotice = showNotice
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.PlayFlowAction.OnShowNotice
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      ShowNoticeImpl_ResponseAdapter.ShowNotice.toJson(writer, customScalarAdapters, value.showNotice)
    }
  }

  /**
   * Same path as OnPlayContent, delegating to OpenUrlImpl_ResponseAdapter.
   */
  object OnOpenUrl : Adapter<com.norrivan.epix.now.fragment.PlayFlowAction.OnOpenUrl> {
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.PlayFlowAction.OnOpenUrl {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Without this rewind, OpenUrlImpl_ResponseAdapter would start where the typename loop
      // stopped and miss the fields already passed.
      reader.rewind()
      val openUrl = OpenUrlImpl_ResponseAdapter.OpenUrl.fromJson(reader, customScalarAdapters)

      return com.norrivan.epix.now.fragment.PlayFlowAction.OnOpenUrl(
        __typename = __typename ?: missingField(reader, "__typename"),
        openUrl = openUrl
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.PlayFlowAction.OnOpenUrl
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      OpenUrlImpl_ResponseAdapter.OpenUrl.toJson(writer, customScalarAdapters, value.openUrl)
    }
  }

  /**
   * Same path as OnPlayContent, delegating to LogInImpl_ResponseAdapter.
   */
  object OnLogIn : Adapter<com.norrivan.epix.now.fragment.PlayFlowAction.OnLogIn> {
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.PlayFlowAction.OnLogIn {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Returns the reader to the object's start before the LogIn fragment reads it.
      reader.rewind()
      val logIn = LogInImpl_ResponseAdapter.LogIn.fromJson(reader, customScalarAdapters)

      return com.norrivan.epix.now.fragment.PlayFlowAction.OnLogIn(
        __typename = __typename ?: missingField(reader, "__typename"),
        logIn = logIn
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.PlayFlowAction.OnLogIn
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      LogInImpl_ResponseAdapter.LogIn.toJson(writer, customScalarAdapters, value.logIn)
    }
  }

  /**
   * Same path as OnPlayContent, delegating to StartBillingImpl_ResponseAdapter.
   */
  object OnStartBilling : Adapter<com.norrivan.epix.now.fragment.PlayFlowAction.OnStartBilling> {
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.PlayFlowAction.OnStartBilling {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Returns the reader to the object's start before the StartBilling fragment reads it.
      reader.rewind()
      val startBilling = StartBillingImpl_ResponseAdapter.StartBilling.fromJson(reader, customScalarAdapters)

      return com.norrivan.epix.now.fragment.PlayFlowAction.OnStartBilling(
        __typename = __typename ?: missingField(reader, "__typename"),
        startBilling = startBilling
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.PlayFlowAction.OnStartBilling
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      StartBillingImpl_ResponseAdapter.StartBilling.toJson(writer, customScalarAdapters, value.startBilling)
    }
  }

  /**
   * Same path as OnPlayContent, delegating to NoopImpl_ResponseAdapter.
   */
  object OnNoop : Adapter<com.norrivan.epix.now.fragment.PlayFlowAction.OnNoop> {
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.PlayFlowAction.OnNoop {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Returns the reader to the object's start before the Noop fragment reads it.
      reader.rewind()
      val noop = NoopImpl_ResponseAdapter.Noop.fromJson(reader, customScalarAdapters)

      return com.norrivan.epix.now.fragment.PlayFlowAction.OnNoop(
        __typename = __typename ?: missingField(reader, "__typename"),
        noop = noop
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.PlayFlowAction.OnNoop
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      NoopImpl_ResponseAdapter.Noop.toJson(writer, customScalarAdapters, value.noop)
    }
  }

  /**
   * Same path as OnPlayContent, delegating to ContinuePlayImpl_ResponseAdapter.
   */
  object OnContinuePlay : Adapter<com.norrivan.epix.now.fragment.PlayFlowAction.OnContinuePlay> {
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.PlayFlowAction.OnContinuePlay {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Returns the reader to the object's start before the ContinuePlay fragment reads it.
      reader.rewind()
      val continuePlay = ContinuePlayImpl_ResponseAdapter.ContinuePlay.fromJson(reader, customScalarAdapters)

      return com.norrivan.epix.now.fragment.PlayFlowAction.OnContinuePlay(
        __typename = __typename ?: missingField(reader, "__typename"),
        continuePlay = continuePlay
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.PlayFlowAction.OnContinuePlay
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      ContinuePlayImpl_ResponseAdapter.ContinuePlay.toJson(writer, customScalarAdapters, value.continuePlay)
    }
  }

  /**
   * Same path as OnPlayContent, delegating to UnlinkedProviderImpl_ResponseAdapter.
   */
  object OnUnlinkedProvider : Adapter<com.norrivan.epix.now.fragment.PlayFlowAction.OnUnlinkedProvider> {
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.PlayFlowAction.OnUnlinkedProvider {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Returns the reader to the object's start before the UnlinkedProvider fragment reads it.
      reader.rewind()
      val unlinkedProvider = UnlinkedProviderImpl_ResponseAdapter.UnlinkedProvider.fromJson(reader, customScalarAdapters)

      return com.norrivan.epix.now.fragment.PlayFlowAction.OnUnlinkedProvider(
        __typename = __typename ?: missingField(reader, "__typename"),
        unlinkedProvider = unlinkedProvider
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.PlayFlowAction.OnUnlinkedProvider
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      UnlinkedProviderImpl_ResponseAdapter.UnlinkedProvider.toJson(writer, customScalarAdapters, value.unlinkedProvider)
    }
  }

  /**
   * Same path as OnPlayContent, delegating to ConfirmProviderImpl_ResponseAdapter.
   */
  object OnConfirmProvider : Adapter<com.norrivan.epix.now.fragment.PlayFlowAction.OnConfirmProvider> {
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.PlayFlowAction.OnConfirmProvider {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Returns the reader to the object's start before the ConfirmProvider fragment reads it.
      reader.rewind()
      val confirmProvider = ConfirmProviderImpl_ResponseAdapter.ConfirmProvider.fromJson(reader, customScalarAdapters)

      return com.norrivan.epix.now.fragment.PlayFlowAction.OnConfirmProvider(
        __typename = __typename ?: missingField(reader, "__typename"),
        confirmProvider = confirmProvider
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.PlayFlowAction.OnConfirmProvider
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      ConfirmProviderImpl_ResponseAdapter.ConfirmProvider.toJson(writer, customScalarAdapters, value.confirmProvider)
    }
  }

  /**
   * Same path as OnPlayContent, delegating to BrowseImpl_ResponseAdapter; it is the last variant
   * the wrapper tests and writes.
   */
  object OnBrowse : Adapter<com.norrivan.epix.now.fragment.PlayFlowAction.OnBrowse> {
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.PlayFlowAction.OnBrowse {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Returns the reader to the object's start before the Browse fragment reads it.
      reader.rewind()
      val browse = BrowseImpl_ResponseAdapter.Browse.fromJson(reader, customScalarAdapters)

      return com.norrivan.epix.now.fragment.PlayFlowAction.OnBrowse(
        __typename = __typename ?: missingField(reader, "__typename"),
        browse = browse
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.PlayFlowAction.OnBrowse
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // The Browse fragment's fields are written last, into the object this variant shares with
      // the wrapper.
      BrowseImpl_ResponseAdapter.Browse.toJson(writer, customScalarAdapters, value.browse)
    }
  }
}
