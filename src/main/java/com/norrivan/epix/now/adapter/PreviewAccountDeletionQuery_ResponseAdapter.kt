/*
 * Reads and writes the JSON of an account-deletion preview response as PreviewAccountDeletionQuery
 * models. Data requires a "previewAccountDeletion" object and passes it, buffered, to
 * PreviewAccountDeletion. That adapter first picks out __typename, then rewinds and hands the
 * whole object to the PreviewAccountDeletionUnion fragment adapter, and stores both results
 * together. Writing follows the same path: __typename first, then the fragment's fields.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.PreviewAccountDeletionQuery
import com.norrivan.epix.now.fragment.PreviewAccountDeletionUnionImpl_ResponseAdapter

object PreviewAccountDeletionQuery_ResponseAdapter {
  object Data : Adapter<PreviewAccountDeletionQuery.Data> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): PreviewAccountDeletionQuery.Data {
      var _previewAccountDeletion: PreviewAccountDeletionQuery.PreviewAccountDeletion? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Unlike PlayQuery's playFlow, this field has no nullable() wrapper, and a missing key
          // reaches missingField below; obj(true) buffers the object so the rewind in
          // PreviewAccountDeletion can work.
          0 -> _previewAccountDeletion = PreviewAccountDeletion.obj(true).fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return PreviewAccountDeletionQuery.Data(
        previewAccountDeletion = _previewAccountDeletion ?: missingField(reader, "previewAccountDeletion")
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: PreviewAccountDeletionQuery.Data) {
      writer.name("previewAccountDeletion")
      PreviewAccountDeletion.obj(true).toJson(writer, customScalarAdapters, value.previewAccountDeletion)
    }

    val RESPONSE_NAMES: List<String> = listOf(
      "previewAccountDeletion"
    )
  }

  object PreviewAccountDeletion : Adapter<PreviewAccountDeletionQuery.PreviewAccountDeletion> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): PreviewAccountDeletionQuery.PreviewAccountDeletion {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // The first loop has walked the object's names; rewind returns to the start of the buffered
      // object so the union adapter reads it from the beginning.
      reader.rewind()
      val previewAccountDeletionUnion = PreviewAccountDeletionUnionImpl_ResponseAdapter.PreviewAccountDeletionUnion.fromJson(reader, customScalarAdapters)
      // __typename is required: an object without it fails in missingField, and this happens after
      // the union adapter has already run.
      return PreviewAccountDeletionQuery.PreviewAccountDeletion(
        __typename = __typename ?: missingField(reader, "__typename"),
        previewAccountDeletionUnion = previewAccountDeletionUnion
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: PreviewAccountDeletionQuery.PreviewAccountDeletion) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      PreviewAccountDeletionUnionImpl_ResponseAdapter.PreviewAccountDeletionUnion.toJson(writer, customScalarAdapters, value.previewAccountDeletionUnion)
    }

    val RESPONSE_NAMES: List<String> = listOf(
      "__typename"
    )
  }
}
