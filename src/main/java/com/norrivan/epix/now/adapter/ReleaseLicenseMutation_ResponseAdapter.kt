/*
 * Maps the JSON of a license-release mutation response to ReleaseLicenseMutation models and back.
 * Data holds an optional "ovxLicenseRelease" object, read by OvxLicenseRelease, which in turn
 * holds an optional "status" string. Neither adapter calls missingField, so an absent key and a
 * JSON null both end as null and never raise an error.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.NullableStringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.ReleaseLicenseMutation

object ReleaseLicenseMutation_ResponseAdapter {
  object Data : Adapter<ReleaseLicenseMutation.Data> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ReleaseLicenseMutation.Data {
      var _ovxLicenseRelease: ReleaseLicenseMutation.OvxLicenseRelease? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // The object is read with obj() and no buffering, since nothing here rewinds the reader;
          // nullable() turns a JSON null into a null field.
          0 -> _ovxLicenseRelease = OvxLicenseRelease.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return ReleaseLicenseMutation.Data(
        ovxLicenseRelease = _ovxLicenseRelease
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ReleaseLicenseMutation.Data) {
      writer.name("ovxLicenseRelease")
      OvxLicenseRelease.obj().nullable().toJson(writer, customScalarAdapters, value.ovxLicenseRelease)
    }

    val RESPONSE_NAMES: List<String> = listOf(
      "ovxLicenseRelease"
    )
  }

  object OvxLicenseRelease : Adapter<ReleaseLicenseMutation.OvxLicenseRelease> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ReleaseLicenseMutation.OvxLicenseRelease {
      var _status: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // NullableStringAdapter accepts a JSON null, so {"status": null} and {} both give status
          // null.
          0 -> _status = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return ReleaseLicenseMutation.OvxLicenseRelease(
        status = _status
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ReleaseLicenseMutation.OvxLicenseRelease) {
      writer.name("status")
      // A null status is written as an explicit JSON null under "status", so the key is always
      // present in the output.
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.status)
    }

    val RESPONSE_NAMES: List<String> = listOf(
      "status"
    )
  }
}
