/*
 * Describes the fields of the mutation that sets the device's ovxVersion. The root field
 * appDeviceSettingsUpdate takes one argument bound to the operation variable newOvxVersion, and
 * its result selects ovxVersion.
 */
package com.norrivan.epix.now.selections

import com.apollographql.apollo.api.CompiledArgument
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.CompiledVariable
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.AppDeviceSettings
import com.norrivan.epix.now.type.Mutation
import com.norrivan.epix.now.type.OvxVersionEnum

object AppDeviceSettingsUpdateMutationSelections {
  private val __appDeviceSettingsUpdate: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "ovxVersion",
      type = OvxVersionEnum.type.notNull()
    ).build()
  )

  /**
   * Unlike the query's appDeviceSettings, this result type has no notNull, so the mutation may
   * return null, while ovxVersion stays non-null inside any object that is returned.
   */
  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "appDeviceSettingsUpdate",
      type = AppDeviceSettings.type
    ).arguments(listOf(
      CompiledArgument.Builder(
        Mutation.__appDeviceSettingsUpdate_ovxVersion
      ).value(CompiledVariable("newOvxVersion")).build()
    )).selections(__appDeviceSettingsUpdate).build()
  )
}
