/*
 * Converts the JSON response of the device-settings query into AppDeviceSettingsQuery.Data and
 * back. Data reads the "appDeviceSettings" object and passes it to AppDeviceSettings through
 * obj(), which opens and closes the nested JSON object. AppDeviceSettings then reads the
 * "ovxVersion" enum through OvxVersionEnum_ResponseAdapter. Both fields are required, so a
 * response that lacks either one fails through missingField instead of producing a partial result.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.AppDeviceSettingsQuery
import com.norrivan.epix.now.type.OvxVersionEnum
import com.norrivan.epix.now.type.adapter.OvxVersionEnum_ResponseAdapter

object AppDeviceSettingsQuery_ResponseAdapter {
  /**
   * @return [Data]
   */
  public object Data : Adapter<AppDeviceSettingsQuery.Data> {
    public override fun fromJson(reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters): AppDeviceSettingsQuery.Data {
      var _appDeviceSettings: AppDeviceSettingsQuery.AppDeviceSettings? = null
      while (true) {
        // selectName matches the next key against RESPONSE_NAMES, where index 0 is
        // "appDeviceSettings". Any other result leaves the loop, so each name's position in
        // RESPONSE_NAMES must match its branch number here.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _appDeviceSettings = AppDeviceSettings.obj().fromJson(reader,
              customScalarAdapters)
          else -> break
        }
      }
      // A null here means the key was never read, and missingField raises an error naming that key
      // instead of returning a value.
      return AppDeviceSettingsQuery.Data(
        appDeviceSettings = _appDeviceSettings ?: missingField(reader, "appDeviceSettings")
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: AppDeviceSettingsQuery.Data,
    ) {
      writer.name("appDeviceSettings")
      AppDeviceSettings.obj().toJson(writer, customScalarAdapters,
          value.appDeviceSettings)
    }

    /**
     * Order matters, because each entry's index is the branch number that selectName returns in
     * fromJson.
     */
    public val RESPONSE_NAMES: List<String> = listOf("appDeviceSettings")
  }

  /**
   * @return [AppDeviceSettings]
   */
  public object AppDeviceSettings : Adapter<AppDeviceSettingsQuery.AppDeviceSettings> {
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AppDeviceSettingsQuery.AppDeviceSettings {
      var _ovxVersion: OvxVersionEnum? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _ovxVersion = OvxVersionEnum_ResponseAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return AppDeviceSettingsQuery.AppDeviceSettings(
        ovxVersion = _ovxVersion ?: missingField(reader, "ovxVersion")
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: AppDeviceSettingsQuery.AppDeviceSettings,
    ) {
      writer.name("ovxVersion")
      OvxVersionEnum_ResponseAdapter.toJson(writer, customScalarAdapters, value.ovxVersion)
    }

    public val RESPONSE_NAMES: List<String> = listOf("ovxVersion")
  }
}
