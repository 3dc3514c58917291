/*
 * Describes a GraphQL mutation that sets the ovxVersion of the app device settings to
 * newOvxVersion and reads the stored value back. The variables adapter writes the variables from
 * this instance. The response adapter parses the reply into Data. rootField() builds the selection
 * tree on the Mutation type under the data root.
 */
package com.norrivan.epix.now

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.adapter.AppDeviceSettingsUpdateMutation_ResponseAdapter
import com.norrivan.epix.now.adapter.AppDeviceSettingsUpdateMutation_VariablesAdapter
import com.norrivan.epix.now.selections.AppDeviceSettingsUpdateMutationSelections
import com.norrivan.epix.now.type.OvxVersionEnum

/**
 * Because this is a data class, two mutations are equal only when their newOvxVersion values
 * match.
 */
data class AppDeviceSettingsUpdateMutation(
  val newOvxVersion: OvxVersionEnum
) : Mutation<AppDeviceSettingsUpdateMutation.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    withDefaultValues: Boolean
  ) = AppDeviceSettingsUpdateMutation_VariablesAdapter.serializeVariables(writer, this,
      customScalarAdapters, withDefaultValues)

  override fun adapter(): Adapter<Data> =
      AppDeviceSettingsUpdateMutation_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(ROOT_FIELD_NAME,
      com.norrivan.epix.now.type.Mutation.type).selections(AppDeviceSettingsUpdateMutationSelections.__root).build()

  /**
   * The update result is nullable, so callers must handle a null appDeviceSettingsUpdate before
   * reading ovxVersion.
   */
  public data class Data(
    public val appDeviceSettingsUpdate: AppDeviceSettingsUpdate?,
  ) : Mutation.Data

  public data class AppDeviceSettingsUpdate(
    public val ovxVersion: OvxVersionEnum,
  )

  public companion object {
    public const val OPERATION_ID: String =
        "f61492224475ef44de0911bafd12eefa6acf02d2509624c8211496df4314ce44"

    /**
     * The ${'$'} expression inserts a literal dollar sign, so Kotlin does not treat $newOvxVersion
     * as a string template.
     */
    public val OPERATION_DOCUMENT: String =
        "mutation AppDeviceSettingsUpdate(${'$'}newOvxVersion: OvxVersionEnum!) { appDeviceSettingsUpdate(ovxVersion: ${'$'}newOvxVersion) { ovxVersion } }"

    public const val OPERATION_NAME: String = "AppDeviceSettingsUpdate"

    private const val ROOT_FIELD_NAME: String = "data"
  }
}
