/*
 * Writes the single required variable of AppDeviceSettingsUpdateMutation, newOvxVersion, into a
 * JSON object that the caller has already opened.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonWriter
import com.norrivan.epix.now.AppDeviceSettingsUpdateMutation
import com.norrivan.epix.now.type.adapter.OvxVersionEnum_ResponseAdapter

object AppDeviceSettingsUpdateMutation_VariablesAdapter {
  /**
   * Writes the operation variables; optional ones only when set.
   */
  fun serializeVariables(writer: JsonWriter, value: AppDeviceSettingsUpdateMutation, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
    writer.name("newOvxVersion")
    // Encoded by the enum's own adapter and written right after its name.
    OvxVersionEnum_ResponseAdapter.toJson(writer, customScalarAdapters, value.newOvxVersion)
  }
}
