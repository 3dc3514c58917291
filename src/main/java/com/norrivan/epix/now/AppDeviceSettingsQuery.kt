/*
 * Describes a GraphQL query with no parameters that reads the ovxVersion of the app device
 * settings, for use with the Apollo client. The operation id, document and name come from the
 * companion constants. adapter() parses the response JSON into Data, which wraps a non-null
 * AppDeviceSettings holding an OvxVersionEnum. rootField() builds the selection tree on the Query
 * type under the data root.
 */
package com.norrivan.epix.now

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.adapter.AppDeviceSettingsQuery_ResponseAdapter
import com.norrivan.epix.now.selections.AppDeviceSettingsQuerySelections
import com.norrivan.epix.now.type.OvxVersionEnum

class AppDeviceSettingsQuery : Query<AppDeviceSettingsQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  /**
   * The query takes no variables, so any two instances are interchangeable. Equality and hashing
   * therefore depend only on the class.
   */
  override fun equals(other: Any?): Boolean = other != null && other::class == this::class

  override fun hashCode(): Int = this::class.hashCode()

  /**
   * Writes nothing, because the operation declares no variables.
   */
  override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    withDefaultValues: Boolean
  ) {
  }

  override fun adapter(): Adapter<Data> = AppDeviceSettingsQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(ROOT_FIELD_NAME,
      com.norrivan.epix.now.type.Query.type).selections(AppDeviceSettingsQuerySelections.__root).build()

  public data class Data(
    public val appDeviceSettings: AppDeviceSettings,
  ) : Query.Data

  public data class AppDeviceSettings(
    public val ovxVersion: OvxVersionEnum,
  )

  public companion object {
    public const val OPERATION_ID: String =
        "c9b70b1f399d333fbc533c70b737e907c67b6c8aaa810b5fa88b0e4da46141d9"

    public val OPERATION_DOCUMENT: String =
        "query AppDeviceSettings { appDeviceSettings { ovxVersion } }"

    public const val OPERATION_NAME: String = "AppDeviceSettings"

    private const val ROOT_FIELD_NAME: String = "data"
  }
}
