/*
 * Converts ShowNotice and its Action items between Apollo JSON and Kotlin objects. Each fromJson
 * reads known field names in a loop and then checks that every required field was seen. ShowNotice
 * then rewinds the reader so the TypedFlowAction adapter can read its own fields from the same
 * object. Each toJson writes only name-value pairs into an object that something else has opened;
 * for Action items, obj() in the parent adapter does that.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.obj

object ShowNoticeImpl_ResponseAdapter {
  object Action : Adapter<com.norrivan.epix.now.fragment.ShowNotice.Action> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.ShowNotice.Action {
      var continuationContext: String? = null
      var text: String? = null
      while (true) {
        // selectName gives the position of the name in RESPONSE_NAMES, so the when branches must
        // stay in the same order as that list; any other result ends the loop.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> continuationContext = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> text = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Required fields are checked only after the loop because JSON may list them in any order.
      // missingField never returns, which lets the compiler treat both values as non-null in the
      // constructor call.
      if (continuationContext == null) {
        missingField(reader, "continuationContext")
      }
      if (text == null) {
        missingField(reader, "text")
      }
      return com.norrivan.epix.now.fragment.ShowNotice.Action(
        continuationContext = continuationContext,
        text = text
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.ShowNotice.Action
    ) {
      writer.name("continuationContext")
      StringAdapter.toJson(writer, customScalarAdapters, value.continuationContext)
      writer.name("text")
      StringAdapter.toJson(writer, customScalarAdapters, value.text)
    }

    /**
     * The order here fixes the indices matched in fromJson: continuationContext is 0 and text is
     * 1.
     */
    val RESPONSE_NAMES = listOf<String>(
      "continuationContext",
      "text",
    )
  }

  object ShowNotice : Adapter<com.norrivan.epix.now.fragment.ShowNotice> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.ShowNotice {
      var __typename: String? = null
      var title: String? = null
      var description: String? = null
      var actions: List<com.norrivan.epix.now.fragment.ShowNotice.Action>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> title = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> description = StringAdapter.fromJson(reader, customScalarAdapters)
          // list() walks the JSON array, and obj() opens and closes each element's object around
          // the Action adapter.
          3 -> actions =
              Action.obj().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // The TypedFlowAction fragment reads its fields from the same object again
      reader.rewind()
      // typedFlowAction is parsed before the required-field checks, so an error inside it is
      // reported before a missing title or description.
      val typedFlowAction = TypedFlowActionImpl_ResponseAdapter.TypedFlowAction.fromJson(reader,
          customScalarAdapters)
      if (__typename == null) {
        missingField(reader, "__typename")
      }
      if (title == null) {
        missingField(reader, "title")
      }
      if (description == null) {
        missingField(reader, "description")
      }
      if (actions == null) {
        missingField(reader, "actions")
      }
      return com.norrivan.epix.now.fragment.ShowNotice(
        __typename = __typename,
        title = title,
        description = description,
        actions = actions,
        typedFlowAction = typedFlowAction
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.ShowNotice
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      writer.name("title")
      StringAdapter.toJson(writer, customScalarAdapters, value.title)
      writer.name("description")
      StringAdapter.toJson(writer, customScalarAdapters, value.description)
      writer.name("actions")
      Action.obj().list().toJson(writer, customScalarAdapters, value.actions)
      // The typed flow action's fields go straight into the same object after actions, mirroring
      // the rewind and second read in fromJson.
      TypedFlowActionImpl_ResponseAdapter.TypedFlowAction.toJson(writer, customScalarAdapters,
          value.typedFlowAction)
    }

    /**
     * Lists only the four fields this adapter reads itself; the typed flow action's fields are
     * read after the rewind.
     */
    val RESPONSE_NAMES = listOf<String>(
      "__typename",
      "title",
      "description",
      "actions",
    )
  }
}
