/*
 * Converts the account-deletion mutation response between JSON and model objects. Data.fromJson
 * reads the "requestAccountDeletion" key and hands it to RequestAccountDeletion. That adapter
 * reads "__typename", then rewinds so the union fragment adapter can parse the same object again
 * from its start. toJson mirrors this path.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.RequestAccountDeletionMutation
import com.norrivan.epix.now.fragment.RequestAccountDeletionUnionImpl_ResponseAdapter

public object RequestAccountDeletionMutation_ResponseAdapter {
  /**
   * @nodoc
   */
  public object RequestAccountDeletion : Adapter<RequestAccountDeletionMutation.RequestAccountDeletion> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "__typename"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        RequestAccountDeletionMutation.RequestAccountDeletion {
      var __typename: String? = null
      while (true) {
        // selectName returns 0 for "__typename". Any other result, such as -1 when no listed name
        // remains, ends the loop.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // The loop above already consumed the object's fields, so the reader must go back to its
      // start. This only works on a buffered object, which is why Data wraps this adapter in
      // obj(true).
      reader.rewind()
      val requestAccountDeletionUnion =
          RequestAccountDeletionUnionImpl_ResponseAdapter.RequestAccountDeletionUnion.fromJson(
          reader, customScalarAdapters)

      // A null __typename makes missingField fail the parse instead of building the value.
      return RequestAccountDeletionMutation.RequestAccountDeletion(
        __typename = __typename ?: missingField(reader, "__typename"),
        requestAccountDeletionUnion = requestAccountDeletionUnion
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: RequestAccountDeletionMutation.RequestAccountDeletion
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // No key is written first, because the fragment adapter writes its own fields into the
      // current object, after "__typename".
      RequestAccountDeletionUnionImpl_ResponseAdapter.RequestAccountDeletionUnion.toJson(writer,
          customScalarAdapters, value.requestAccountDeletionUnion)
    }
  }

  /**
   * @nodoc
   */
  public object Data : Adapter<RequestAccountDeletionMutation.Data> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "requestAccountDeletion"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        RequestAccountDeletionMutation.Data {
      var requestAccountDeletion:
          RequestAccountDeletionMutation.RequestAccountDeletion? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // A JSON null gives null here. The buffered obj(true) wrapper is what lets
          // RequestAccountDeletion.fromJson rewind.
          0 -> requestAccountDeletion =
              RequestAccountDeletion.obj(true).nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // If the key never appears, the field stays null rather than failing the parse.
      return RequestAccountDeletionMutation.Data(
        requestAccountDeletion = requestAccountDeletion
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: RequestAccountDeletionMutation.Data
    ) {
      writer.name("requestAccountDeletion")
      RequestAccountDeletion.obj(true).nullable().toJson(writer, customScalarAdapters,
          value.requestAccountDeletion)
    }
  }
}
