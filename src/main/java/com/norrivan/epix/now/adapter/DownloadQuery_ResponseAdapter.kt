/*
 * Converts the JSON of the download query response to DownloadQuery objects and back. Data holds
 * an optional downloadFlow, and DownloadFlow reads its __typename, then rewinds and hands the same
 * object to the download flow action fragment adapter. Data reads keys without obj(), so the
 * caller must already be inside the response object.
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
import com.norrivan.epix.now.DownloadQuery
import com.norrivan.epix.now.fragment.DownloadFlowActionImpl_ResponseAdapter

object DownloadQuery_ResponseAdapter {

      object Data : Adapter<DownloadQuery.Data> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): DownloadQuery.Data {
            var _downloadFlow: DownloadQuery.DownloadFlow? = null
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj(true) buffers downloadFlow so DownloadFlow.fromJson can rewind into it; nullable
          // turns a JSON null into no downloadFlow.
          0 -> _downloadFlow =
              DownloadFlow.obj(true).nullable().fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      // No missing check here, so an absent downloadFlow key also gives null.
      return DownloadQuery.Data(_downloadFlow)
    }
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: DownloadQuery.Data
    ) {
            writer.name("downloadFlow")
              DownloadFlow.obj(true).nullable().toJson(writer, customScalarAdapters, value.downloadFlow)

    }

        val RESPONSE_NAMES: List<String> = listOf("downloadFlow")
      }
  object DownloadFlow : Adapter<DownloadQuery.DownloadFlow> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): DownloadQuery.DownloadFlow {
            var _typename: String? = null
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _typename =
              StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      // Re-read the same object to parse the fragment fields
      reader.rewind()
            // Works only because Data reads this object through obj(true); the fragment adapter
            // reads the whole object again from its start.
            val downloadFlowAction = DownloadFlowActionImpl_ResponseAdapter.DownloadFlowAction.fromJson(reader, customScalarAdapters)

      if (_typename == null) {
        missingField(reader, "__typename")
      }
      return DownloadQuery.DownloadFlow(_typename, downloadFlowAction)
    }
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: DownloadQuery.DownloadFlow
    ) {
            writer.name("__typename")
              StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

            // Fragment fields are written into the same object right after __typename, matching
            // the single object fromJson reads.
            DownloadFlowActionImpl_ResponseAdapter.DownloadFlowAction.toJson(writer, customScalarAdapters, value.downloadFlowAction)
    }

        val RESPONSE_NAMES: List<String> = listOf("__typename")
      }
}
