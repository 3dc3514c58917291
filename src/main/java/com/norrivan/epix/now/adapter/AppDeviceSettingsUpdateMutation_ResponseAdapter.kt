/*
 * Converts the JSON response of the device-settings update mutation into
 * AppDeviceSettingsUpdateMutation.Data and back. Data reads "appDeviceSettingsUpdate" through
 * obj().nullable(), so a JSON null gives a Data whose field is null. AppDeviceSettingsUpdate then
 * reads the required "ovxVersion" enum. Unlike the query adapter, the outer field is not checked
 * with missingField.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.AppDeviceSettingsUpdateMutation
import com.norrivan.epix.now.type.OvxVersionEnum
import com.norrivan.epix.now.type.adapter.OvxVersionEnum_ResponseAdapter

object AppDeviceSettingsUpdateMutation_ResponseAdapter {
  /**
   * @return [Data]
   */
  public object Data : Adapter<AppDeviceSettingsUpdateMutation.Data> {
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AppDeviceSettingsUpdateMutation.Data {
      var _appDeviceSettingsUpdate: AppDeviceSettingsUpdateMutation.AppDeviceSettingsUpdate? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // nullable() lets a JSON null through as a Kotlin null before obj() tries to open an
          // object. obj() reads the nested object only when one is present.
          0 -> _appDeviceSettingsUpdate = AppDeviceSettingsUpdate.obj().nullable().fromJson(reader,
              customScalarAdapters)
          else -> break
        }
      }
      // There is no missingField fallback here. An absent or null key builds a Data whose
      // appDeviceSettingsUpdate is null, and callers must handle that case.
      return AppDeviceSettingsUpdateMutation.Data(
        appDeviceSettingsUpdate = _appDeviceSettingsUpdate
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: AppDeviceSettingsUpdateMutation.Data,
    ) {
      writer.name("appDeviceSettingsUpdate")
      // A null value is written as a JSON null under this name, not left out.
      AppDeviceSettingsUpdate.obj().nullable().toJson(writer, customScalarAdapters,
          value.appDeviceSettingsUpdate)
    }

    public val RESPONSE_NAMES: List<String> = listOf("appDeviceSettingsUpdate")
  }

  /**
   * @return [AppDeviceSettingsUpdate]
   */
  public object AppDeviceSettingsUpdate :
      Adapter<AppDeviceSettingsUpdateMutation.AppDeviceSettingsUpdate> {
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AppDeviceSettingsUpdateMutation.AppDeviceSettingsUpdate {
      var _ovxVersion: OvxVersionEnum? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _ovxVersion = OvxVersionEnum_ResponseAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // ovxVersion stays required even though its parent object is optional, so an update object
      // without it fails through missingField.
      return AppDeviceSettingsUpdateMutation.AppDeviceSettingsUpdate(
        ovxVersion = _ovxVersion ?: missingField(reader, "ovxVersion")
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: AppDeviceSettingsUpdateMutation.AppDeviceSettingsUpdate,
    ) {
      writer.name("ovxVersion")
      OvxVersionEnum_ResponseAdapter.toJson(writer, customScalarAdapters, value.ovxVersion)
    }

    public val RESPONSE_NAMES: List<String> = listOf("ovxVersion")
  }
}
